package com.pelrizo.support.ad.base.adapter

import com.pelrizo.support.ad.base.AdObject
import java.util.UUID

/**
 * Stand-in for the maker's ad framework: the adapter that loaded one ad of a network, with the
 * ad's bidding price, its source type code and the promoted app's details.
 */
open class AdAdapter(
    adKey: String,
    val price: Int,
    val sourceType: String,
    val appInfo: Map<String, String?>,
    val rawAd: Any
) : AdObject {
    private val id = "$adKey-${UUID.randomUUID()}"
    private val uuid = UUID.randomUUID().toString()

    override fun adId(): String = id

    override fun uuid(): String = uuid
}
