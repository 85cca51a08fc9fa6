package com.pelrizo.support.ad.base

/**
 * Stand-in for the maker's ad framework: one loaded ad, as its adapter answers for it.
 */
interface AdObject {
    fun adId(): String?

    fun uuid(): String?
}
