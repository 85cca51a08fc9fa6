package com.pelrizo.support.ad.base.core

/**
 * Stand-in for the maker's ad framework: the ad networks whose records are kept, by code.
 */
enum class AdSourceType(val code: String) {
    PANGlE("1"),
    GDT("2"),
    KS("3")
}
