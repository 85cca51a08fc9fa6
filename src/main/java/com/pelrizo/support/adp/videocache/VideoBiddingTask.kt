package com.pelrizo.support.adp.videocache

import android.app.Activity
import com.pelrizo.support.ad.base.adapter.AdAdapter
import com.pelrizo.support.adp.config.OnlineConfigManager
import com.pelrizo.support.adp.listener.AdEventListener

/**
 * One controller for the bidding ad unit that the online param "ad_bidding_id" names; none named,
 * no bidding.
 */
class VideoBiddingTask {
    private var controller: RewardVideoAdController? = null

    fun initVideoAdData(activity: Activity) {
        // A blank or absent id leaves the controller null. Every later call then does nothing, and
        // biddingPrice is false.
        controller = OnlineConfigManager.getOnlineParams("ad_bidding_id")
            ?.takeIf { it.isNotBlank() }
            ?.let { RewardVideoAdController(activity, it) }
    }

    fun onDestory() {
        controller = null
    }

    fun startLoadBidding() {
        controller?.load(false)
    }

    /** True when the bidding ad is ready and its price beats [adObject]'s. */
    fun biddingPrice(adObject: AdAdapter?): Boolean {
        val bidding = controller?.takeIf { it.isAvailable() }?.wrapper?.adObject ?: return false
        // A missing rival counts as price 0, so any ready bidding ad wins.
        return bidding.price > (adObject?.price ?: 0)
    }

    fun showVideo(listener: AdEventListener, loadNext: () -> Unit): RewardVideoAdController? {
        val bidding = controller ?: return null
        bidding.listener = listener
        val shown = bidding.show()
        // The next load runs whether or not show succeeded; a failed show returns null.
        loadNext()
        return bidding.takeIf { shown }
    }
}
