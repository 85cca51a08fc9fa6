package com.pelrizo.support.ad.ks.adapter

import com.pelrizo.support.ad.base.adapter.AdAdapter

/**
 * Stand-in for the maker's Kuaishou adapter.
 */
class KsAdAdapter(adKey: String, price: Int, sourceType: String, appInfo: Map<String, String?>, rawAd: Any) :
    AdAdapter(adKey, price, sourceType, appInfo, rawAd)
