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
     * whether the viewer skips it.
     */
    class Ad(val network: String, val price: Int, val interactionType: Int, val appInfo: Map<String, String?>, val skips: Boolean = false)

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
        return when (ad.network) {
            "tt" -> TTRewardVideoAd(type, app).let { AdWrapper(PangolinAdAdapter(adKey, ad.price, AdSourceType.PANGlE.code, app, it), it, ad.skips) }
            "gdt" -> RewardVideoAD(type, app).let { AdWrapper(GdtAdAdapter(adKey, ad.price, AdSourceType.GDT.code, app, it), it, ad.skips) }
            "ks" -> KsRewardVideoAd(type, app).let { AdWrapper(KsAdAdapter(adKey, ad.price, AdSourceType.KS.code, app, it), it, ad.skips) }
            else -> RewardVideoAd(type, app).let { AdWrapper(AdAdapter(adKey, ad.price, ad.network, app, it), it, ad.skips) }
        }
    }

    companion object {
        val inventory: MutableMap<String, Ad> = ConcurrentHashMap()
    }
}
