package com.pelrizo.support.adp.model

/**
 * Per-SDK filter flags; "1" clears that SDK's cached ads.
 */
data class FilterConfig(val tt: String?, val gt: String?, val ks: String?)
