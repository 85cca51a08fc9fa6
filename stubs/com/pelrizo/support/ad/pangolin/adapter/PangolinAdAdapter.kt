package com.pelrizo.support.ad.pangolin.adapter

import com.pelrizo.support.ad.base.adapter.AdAdapter

/**
 * Stand-in for the maker's Pangolin adapter.
 */
class PangolinAdAdapter(adKey: String, price: Int, sourceType: String, appInfo: Map<String, String?>, rawAd: Any) :
    AdAdapter(adKey, price, sourceType, appInfo, rawAd)
