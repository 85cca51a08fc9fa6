/*
 * Holds at most one loaded reward video ad for one ad key, tracks how old it is and whether it is
 * playing, and forwards its SDK events to an outside AdEventListener. Either load, which fetches
 * through AdLoader by key, or dispatchAdData, which loads from a given AdObject list, fills the
 * wrapper and records cacheTime. Both report success straight away when a still-valid ad is
 * already cached. show plays the cached ad only while isAvailable holds, and the installed
 * callback clears the wrapper after a close or an error, then schedules loadNewAd one second later
 * so the caller can refill the cache.
 */
package com.pelrizo.support.adp.videocache

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.kwad.sdk.api.KsRewardVideoAd
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.pelrizo.support.ad.base.AdObject
import com.pelrizo.support.ad.base.callback.AdInteractionCallback
import com.pelrizo.support.ad.base.wrapper.AdWrapper
import com.pelrizo.support.ad.business.AdLoader
import com.pelrizo.support.adp.AdSdk
import com.pelrizo.support.adp.config.FilterConfig
import com.pelrizo.support.adp.config.OnlineConfigManager
import com.pelrizo.support.adp.listener.AdEventListener
import com.pelrizo.support.adp.optimize.playback.AppRegistrar
import com.pelrizo.support.adp.videocache.adinfo.BaiduVideoAdInfo
import com.pelrizo.support.adp.videocache.adinfo.GdtVideoAdInfo
import com.pelrizo.support.adp.videocache.adinfo.KsVideoAdInfo
import com.pelrizo.support.adp.videocache.adinfo.TTVideoAdInfo

/**
 * activity is used both to build each AdLoader and as the host passed to the wrapper when showing;
 * adKey selects what load fetches and is handed to every report helper.
 */
class RewardVideoAdController(
    val activity: Activity,
    val adKey: String,
    var enable: Boolean = true
) {

    /**
     * The setter keeps isLoaded in step with the wrapper: any non-null ad makes it true and null
     * makes it false, so every clear below also resets isLoaded.
     */
    var wrapper: AdWrapper<*, *>? = null
        private set(value) {
            field = value
            isLoaded = value != null
        }
    /**
     * Epoch milliseconds at which the current wrapper arrived; isAvailable measures the ad's age
     * from here against getPastTime.
     */
    private var cacheTime: Long = 0

    private var videoStartTime: Long = 0

    /**
     * Bound to the main looper, so the delayed loadNewAd call after a close always runs on the UI
     * thread, whatever thread delivered onClose.
     */
    private val loadNewHandler = Handler(Looper.getMainLooper())

    var isLoaded = false       // 是否已加载到缓存
        private set               // 只能内部改
    var isPlaying: Boolean = false          // 是否在播放广告
        internal set(value) {
            if (value) {
                // Registers this controller as the one playing, then sets the flag. Clearing the
                // flag clears the registration only while it is this controller's.
                AppRegistrar.setCurrentPlayModel(this)
            } else if (AppRegistrar.playModel === this) {
                AppRegistrar.setCurrentPlayModel(null)
            }

            // The registration changes before the field is written, so AppRegistrar already points
            // at this controller while isPlaying still holds its old value.
            field = value
        }
    private var isSuccess: Boolean = false           // 是否成功播放并获得奖励
    var listener: AdEventListener? = null              // 暴露给外面
    /**
     * loadNewAd runs one second after each close, while successAd runs on close only if onSuccess
     * fired during that play.
     */
    var loadNewAd: (() -> Unit)? = null
    var successAd: (() -> Unit)? = null

    fun getCurrentAdData():AdObject?{
        return wrapper?.adData()
    }

    /**
     * Setting the wrapper to null also sets isLoaded to false through the setter, and unlike
     * onClose this does not call release on the ad.
     */
    fun clearCache(){
        wrapper = null
    }

    // Cache lifetime in milliseconds; falls back to 30 minutes when the online value is missing, blank or invalid
    private fun getPastTime():Long{
        try {
            // The online value is in seconds, so 120 gives 120000 ms. A non-numeric value throws
            // in toLong, the exception is caught, and the default is used.
            OnlineConfigManager.getOnlineParams("ad_jlisp_jz_timeout")?.let {
                if (it.isNotBlank()) {
                    return it.toLong() * 1000
                }
            }
        }catch (e:Throwable){
        }
        return 30*60*1000L
    }

    private fun setPastTime(pastTime: Long){
    }

    /**
     * Sends a report for action only when the current user id appears in the online value
     * ad_report_detail_match. The branch depends on the raw ad's concrete SDK type, and each type
     * has its own info helper.
     */
    fun AdRepoet(action:String) {
        try {
            val uidList = OnlineConfigManager.getOnlineParams(
                "ad_report_detail_match"
            )
            if(wrapper?.rawAd() is TTRewardVideoAd){
                if (uidList != null) {
                    // A missing config or uid returns from the whole method without reporting. The
                    // uid goes through toIntOrNull first, so "042" becomes "42".
                    val current = (AdSdk.config?.uid?.invoke()?: return).toIntOrNull().toString()
                    // A value with a comma is split and compared entry by entry, so "7,42" matches
                    // uid 42. Entries are compared exactly as they appear, with no trimming.
                    if (uidList.contains(",")) {
                        val list = uidList.split(",")
                        val contains = list.any {
                            it == current
                        }
                        if (contains) {
                            TTVideoAdInfo(
                                wrapper?.rawAd(), adKey
                            ).rewardReport(
                                action, getUUid()
                                , (wrapper?.adData())?.adId()
                            )
                        }
                    } else {
                        // A value without a comma must equal the normalised uid exactly.
                        if (uidList == current) {
                            TTVideoAdInfo(
                                wrapper?.rawAd(), adKey
                            ).rewardReport(
                                action, getUUid()
                                , (wrapper?.adData())?.adId()
                            )
                        }
                    }
                }
            }else if(wrapper?.rawAd() is KsRewardVideoAd){
                if (uidList != null) {
                    val current = (AdSdk.config?.uid?.invoke()?: return).toIntOrNull().toString()
                    if (uidList.contains(",")) {
                        val list = uidList.split(",")
                        val contains = list.any {
                            it == current
                        }
                        if (contains) {
                            KsVideoAdInfo(
                                wrapper?.rawAd(), adKey
                            ).rewardReport(
                                action, getUUid()
                                , (wrapper?.adData())?.adId()
                            )
                        }
                    } else {
                        if (uidList == current) {
                            KsVideoAdInfo(
                                wrapper?.rawAd(), adKey
                            ).rewardReport(
                                action, getUUid()
                                , (wrapper?.adData())?.adId()
                            )
                        }
                    }
                }
            }else if(wrapper?.rawAd() is RewardVideoAD){
                if (uidList != null) {
                    val current = (AdSdk.config?.uid?.invoke()?: return).toIntOrNull().toString()
                    if (uidList.contains(",")) {
                        val list = uidList.split(",")
                        val contains = list.any {
                            it == current
                        }
                        if (contains) {
                            GdtVideoAdInfo(
                                wrapper?.rawAd(), adKey
                            ).rewardReport(
                                action, getUUid()
                                , (wrapper?.adData())?.adId()
                            )
                        }
                    } else {
                        if (uidList == current) {
                            GdtVideoAdInfo(
                                wrapper?.rawAd(), adKey
                            ).rewardReport(
                                action, getUUid()
                                , (wrapper?.adData())?.adId()
                            )
                        }
                    }
                }
            }else if(wrapper?.rawAd() is RewardVideoAd){
                if (uidList != null) {
                    val current = (AdSdk.config?.uid?.invoke()?: return).toIntOrNull().toString()
                    if (uidList.contains(",")) {
                        val list = uidList.split(",")
                        val contains = list.any {
                            it == current
                        }
                        if (contains) {
                            BaiduVideoAdInfo(
                                wrapper?.rawAd(), adKey
                            ).rewardReport(
                                action, getUUid()
                                , (wrapper?.adData())?.adId()
                            )
                        }
                    } else {
                        if (uidList == current) {
                            BaiduVideoAdInfo(
                                wrapper?.rawAd(), adKey
                            ).rewardReport(
                                action, getUUid()
                                , (wrapper?.adData())?.adId()
                            )
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Returns a type code as text. It reads TTRewardVideoAd directly and uses the info helper for
     * the other three types. No wrapper, an unknown type or any exception gives "0".
     */
    fun getAdType(): String {
        try {
            return if(wrapper?.rawAd() is TTRewardVideoAd){
                (wrapper?.rawAd() as TTRewardVideoAd).interactionType.toString()
            }else if(wrapper?.rawAd() is KsRewardVideoAd){
                KsVideoAdInfo(
                    wrapper?.rawAd(), adKey
                ).kSAdType.toString()
            }else if(wrapper?.rawAd() is RewardVideoAD){
                GdtVideoAdInfo(
                    wrapper?.rawAd(), adKey
                ).gTAdType.toString()
            }else if(wrapper?.rawAd() is RewardVideoAd){
                BaiduVideoAdInfo(
                    wrapper?.rawAd(), adKey
                ).bdAdType.toString()
            }else{
                "0"
            }
        } catch (e: Exception) {
            return "0"
        }
    }

    fun isAvailable(): Boolean {
        // An ad is available only if a wrapper exists, is younger than the cache lifetime and
        // still reports itself valid. For example, an ad loaded at 1,000,000 ms with the default
        // lifetime of 1,800,000 ms expires from 2,800,000 ms on, that instant included.
        val w = wrapper ?: return false
        if (System.currentTimeMillis() - cacheTime >= getPastTime()) return false
        return w.isValid()
    }

    fun getUUid(): String? {
            return wrapper?.adData()?.uuid()
    }

    /**
     * When reload is true, the new AdLoader is reset before loading. The callback gets true either
     * at once for a still-available ad or when loading succeeds, and false when loading fails.
     */
    fun load(reload: Boolean, callback: ((Boolean) -> Unit)? = null) {

        if (isAvailable()) {
            callback?.invoke(true)
            return
        }

        // Clearing before the request makes isLoaded read false while loading, and stops a reward
        // flag from an earlier ad from firing successAd.
        wrapper = null
        isSuccess = false

        val loader = AdLoader(activity).apply {
            if (reload) reset()
        }

        loader.loadAd(adKey) { ad ->
            if (ad != null) {
                wrapper = ad
                // Each event method reads listener when the event arrives, so events go to
                // whichever listener is set at that moment, not the one set at load time.
                wrapper?.setAdCallback(object : AdInteractionCallback {

                    override fun onVideoBarClick() {
                        listener?.onVideoBarClick()
                        AdRepoet("click")
                    }

                    override fun onVideoComplete() {
                        listener?.onComplete()
                    }

                    override fun onSkippedVideo() {
                        listener?.onSkippedVideo()
                    }

                    override fun onSuccess() {
                        isSuccess = true
                        listener?.onSuccess()
                    }

                    override fun onError(code: Int, message: String) {
                        isPlaying = false
                        isSuccess = false
                        // An error drops the ad, so isAvailable fails and the next load fetches a
                        // new one.
                        wrapper = null
                        listener?.onError(message)
                    }

                    override fun onShow() {
                        listener?.onShow()
                        AdRepoet("show")
                    }

                    override fun onClose(ad: AdObject) {

                        // successAd is checked before any state is cleared, so it runs only when
                        // onSuccess came during this play.
                        if (isSuccess) {
                            successAd?.invoke()
                        }

                        isPlaying = false
                        listener?.onClose(ad)

                        wrapper?.release()
                        wrapper = null
                        // The listener is cleared after every close, so callers must set it again
                        // before the next show to receive events.
                        listener = null

                        loadNewHandler.postDelayed({
                            loadNewAd?.invoke()
                        }, 1000)

                        FilterConfig.updateFilterConfig()
                    }

                    // Load completion is handled through the AdLoader result below, not through
                    // this method.
                    override fun onLoaded(ad: AdObject) {}
                })

                // The ad's age is counted from when it arrives, not from when show is called.
                cacheTime = System.currentTimeMillis()

                listener?.onLoaded(ad.adData())
                callback?.invoke(true)
                AdRepoet("pre")
            } else {
                wrapper = null
                isPlaying = false
                isSuccess = false
                // A failed load reaches the listener as an error with an empty message.
                listener?.onError("")
                callback?.invoke(false)
            }
        }
    }

    /**
     * Passes reload true so the loader is reset, then shows once load reports success. A cached ad
     * that is still available is shown without a new request.
     */
    fun directPlay() {
        load(true) { load ->
            if (load) {
                show()
            }
        }
    }

    /**
     * Returns true once the wrapper has been told to show. An expired or invalid ad is dropped and
     * false is returned, and nothing is loaded in its place.
     */
    fun show(): Boolean {
        if (isAvailable()) {
            // videoStartTime records when playback was requested, and isPlaying is set before the
            // SDK show call so AppRegistrar sees this controller during playback.
            videoStartTime = System.currentTimeMillis()
            isPlaying = true
            wrapper?.show(activity)
            return true
        } else {
            wrapper = null
        }
        return  false
    }

    /**
     * Works like load, except that AdLoader chooses from the supplied AdObject list instead of
     * fetching by adKey, and no reset is applied.
     */
    fun dispatchAdData(
        adData: List<AdObject>,
        callback: ((Boolean) -> Unit)? = null
    ) {

        if (isAvailable()) {
            callback?.invoke(true)
            return
        }

        wrapper = null
        isSuccess = false

        AdLoader(activity)
            .loadAds(
                adData
            ) { ad ->
                if (ad != null) {
                    wrapper = ad
                    wrapper?.setAdCallback(object : AdInteractionCallback {

                        override fun onVideoBarClick() {
                            listener?.onVideoBarClick()
                            AdRepoet("click")
                        }

                        override fun onVideoComplete() {
                            listener?.onComplete()
                        }

                        override fun onSkippedVideo() {
                            listener?.onSkippedVideo()
                        }

                        override fun onSuccess() {
                            isSuccess = true
                            listener?.onSuccess()
                        }

                        override fun onError(code: Int, message: String) {
                            isPlaying = false
                            isSuccess = false
                            wrapper = null
                            listener?.onError(message)
                        }

                        override fun onShow() {
                            listener?.onShow()
                            AdRepoet("show")
                        }

                        // As in load, a close fires successAd when the reward was earned, clears
                        // the playing state, releases and drops the ad, forgets the listener and
                        // queues loadNewAd.
                        override fun onClose(ad: AdObject) {

                            if (isSuccess) {
                                successAd?.invoke()
                            }

                            isPlaying = false
                            listener?.onClose(ad)

                            wrapper?.release()
                            wrapper = null
                            listener = null

                            loadNewHandler.postDelayed({
                                loadNewAd?.invoke()
                            }, 1000)

                            FilterConfig.updateFilterConfig()
                        }

                        override fun onLoaded(ad: AdObject) {}
                    })

                    // As in load, the ad's age is counted from its arrival; listeners and the
                    // callback are told only after the callback and cacheTime are in place.
                    cacheTime = System.currentTimeMillis()

                    listener?.onLoaded(ad.adData())
                    callback?.invoke(true)
                    AdRepoet("pre")
                } else {
                    wrapper = null
                    isPlaying = false
                    isSuccess = false
                    listener?.onError("")
                    callback?.invoke(false)
                }
            }
    }

}
