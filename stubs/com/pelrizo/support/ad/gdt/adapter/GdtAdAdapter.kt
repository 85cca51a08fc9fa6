package com.pelrizo.support.ad.gdt.adapter

import com.pelrizo.support.ad.base.adapter.AdAdapter

/**
 * Stand-in for the maker's GDT adapter.
 */
class GdtAdAdapter(adKey: String, price: Int, sourceType: String, appInfo: Map<String, String?>, rawAd: Any) :
    AdAdapter(adKey, price, sourceType, appInfo, rawAd)
