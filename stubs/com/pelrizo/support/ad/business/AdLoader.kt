package com.pelrizo.support.ad.business

import android.app.Activity
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.kwad.sdk.api.KsRewardVideoAd
import com.pelrizo.support.ad.base.AdObject
import com.pelrizo.support.ad.base.adapter.AdAdapter
import com.pelrizo.support.ad.base.core.AdSourceType
import com.pelrizo.support.ad.base.wrapper.AdWrapper
import com.pelrizo.support.ad.gdt.adapter.GdtAdAdapter
import com.pelrizo.support.ad.ks.adapter.KsAdAdapter
import com.pelrizo.support.ad.pangolin.adapter.PangolinAdAdapter
import com.qq.e.ads.rewardvideo.RewardVideoAD
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the maker's ad loader: it serves only the ads put in [inventory] (by the example or a
 * test), and answers null for an adKey with nothing there.
 */
class AdLoader(private val activity: Activity) {

    /**
     * One ad: its network ("tt", "gdt", "ks" or "baidu"), price, interaction type, promoted app, and
     * whether the viewer skips it and clicks its bar.
     */
    class Ad(
        val network: String,
        val price: Int,
        val interactionType: Int,
        val appInfo: Map<String, String?>,
        val skips: Boolean = false,
        val clicks: Boolean = false
    )

    fun reset() {
    }

    fun loadAd(adKey: String, callback: (AdWrapper<*, *>?) -> Unit) {
        callback(inventory[adKey]?.let { wrap(adKey, it) })
    }

    fun loadAds(ads: List<AdObject>, callback: (AdWrapper<*, *>?) -> Unit) {
        callback(ads.filterIsInstance<AdAdapter>().firstOrNull()?.let { AdWrapper(it, it.rawAd) })
    }

    private fun wrap(adKey: String, ad: Ad): AdWrapper<*, *> {
        val type = ad.interactionType
        val app = ad.appInfo
        val adapter = when (ad.network) {
            "tt" -> PangolinAdAdapter(adKey, ad.price, AdSourceType.PANGlE.code, app, TTRewardVideoAd(type, app))
            "gdt" -> GdtAdAdapter(adKey, ad.price, AdSourceType.GDT.code, app, RewardVideoAD(type, app))
            "ks" -> KsAdAdapter(adKey, ad.price, AdSourceType.KS.code, app, KsRewardVideoAd(type, app))
            else -> AdAdapter(adKey, ad.price, ad.network, app, RewardVideoAd(type, app))
        }
        return AdWrapper(adapter, adapter.rawAd, ad.skips, ad.clicks)
    }

    companion object {
        val inventory: MutableMap<String, Ad> = ConcurrentHashMap()
    }
}
