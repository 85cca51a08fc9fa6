package com.pelrizo.support.adp.model

/**
 * Where the current ad leads: the promoted app's package (pgm), its scheme, and the ad's type.
 */
data class OpenAdInfo(var pgm: String?, var scheme: String?, val adType: String?)
