package com.pelrizo.support.ad.base.wrapper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.pelrizo.support.ad.base.AdObject
import com.pelrizo.support.ad.base.adapter.AdAdapter
import com.pelrizo.support.ad.base.callback.AdInteractionCallback
import com.pelrizo.support.ad.base.core.AdRecordStore
import com.pelrizo.support.ad.base.core.AdSlotType
import com.pelrizo.support.ad.base.model.AdMaterialModel

/**
 * Stand-in for the maker's ad framework: a loaded ad. show() plays it through its callback on the
 * main looper (shown, its bar clicked when [clicks], then watched to the end and rewarded, or
 * skipped when [skips], then closed) and records the promoted app in AdRecordStore before the close.
 */
class AdWrapper<A : AdAdapter, N : Any>(
    val adObject: A,
    val nativeAd: N,
    private val skips: Boolean = false,
    private val clicks: Boolean = false
) {
    private var callback: AdInteractionCallback? = null
    private var released = false

    fun adData(): AdObject = adObject

    fun rawAd(): N = nativeAd

    fun isValid(): Boolean = !released

    fun setAdCallback(callback: AdInteractionCallback) {
        this.callback = callback
    }

    fun show(activity: Activity) {
        val callback = callback ?: return
        Handler(Looper.getMainLooper()).post { play(callback) }
    }

    private fun play(callback: AdInteractionCallback) {
        callback.onShow()
        if (clicks) callback.onVideoBarClick()
        if (skips) {
            callback.onSkippedVideo()
        } else {
            callback.onVideoComplete()
            callback.onSuccess()
        }
        val app = adObject.appInfo
        AdRecordStore.AdRecordSettings.save(
            AdMaterialModel(
                AdSlotType.REWARD.code, adObject.sourceType, app["packageName"],
                System.currentTimeMillis().toString(), adObject.adId(), app["appName"], app["icon"],
                app["appVersion"], app["developer"], app["description"], app["downloadUrl"]
            )
        )
        callback.onClose(adObject)
    }

    fun release() {
        released = true
    }
}
