package com.pelrizo.support.adp.model

/**
 * The ad slot codes followed per SDK; a first entry of "999" follows every slot.
 */
data class SpotConfig(val tt: List<String>?, val gt: List<String>?, val ks: List<String>?)
