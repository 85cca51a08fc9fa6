package com.pelrizo.support.ad.base.core

/**
 * Stand-in for the maker's ad framework: the ad slot kinds, by the code the backend's followSpot
 * lists name.
 */
enum class AdSlotType(val code: String) {
    REWARD("1"),
    INTERSTITIAL("2"),
    FULL("3"),
    INFO("4"),
    SPLASH("5"),
    BANNER("6")
}
