/*
 * Keeps a pool of cached reward-video ad controllers and decides which of three loaders serves
 * each show: a normal task, a loop task and a bidding task. initVideoAdData copies the caller's
 * VideoItem list, splits its controllers into a normal list and a loop list by loadType, then
 * starts the bidding, normal and loop tasks in that order. The position of an item in listVideo
 * acts as its priority: every lookup takes the first loaded and available controller in that
 * order. The show methods record the chosen controller in currentVideoModel, and the install and
 * open-ad queries read it. onDestory resets the shared state.
 */
package com.pelrizo.support.adp.videocache

import android.annotation.SuppressLint
import android.app.Activity
import com.baidu.mobads.sdk.api.RewardVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.kwad.sdk.api.KsRewardVideoAd
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.pelrizo.support.ad.gdt.adapter.GdtAdAdapter
import com.pelrizo.support.ad.ks.adapter.KsAdAdapter
import com.pelrizo.support.ad.pangolin.adapter.PangolinAdAdapter
import com.pelrizo.support.adp.AdSdk
import com.pelrizo.support.adp.e.ServerApi
import com.pelrizo.support.adp.f.EventActionDao
import com.pelrizo.support.adp.config.OnlineConfigManager
import com.pelrizo.support.adp.listener.AdEventListener
import com.pelrizo.support.adp.model.FilterConfig
import com.pelrizo.support.adp.model.OpenAdInfo
import com.pelrizo.support.adp.model.VideoItem
import com.pelrizo.support.adp.videocache.adinfo.AdBundleTask
import com.pelrizo.support.adp.videocache.adinfo.BaiduVideoAdInfo
import com.pelrizo.support.adp.videocache.adinfo.GdtVideoAdInfo
import com.pelrizo.support.adp.videocache.adinfo.KsVideoAdInfo
import com.pelrizo.support.data.ServiceFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This object holds the Activity passed to initVideoAdData in a static field until onDestory, so
 * the static-field-leak lint warning is suppressed here.
 */
@SuppressLint("StaticFieldLeak")
internal object VideoCacheManager {

    /**
     * Set only by the show methods to whatever their task returned, and read by
     * checkLocalVideoInstall, checkTopAdId and getOpenAdInfo.
     */
    private var currentVideoModel: RewardVideoAdController? = null

    /**
     * Set by initVideoAdData and cleared by onDestory.
     */
    private var activity: Activity? = null

    /**
     * Fired when either the normal task or the loop task finishes loading; if it is null, the
     * event is dropped.
     */
    var loadEnd: (() -> Unit)? = null

    /**
     * Kept from initVideoAdData and fired only through the normal task's firstLoadEnd callback.
     */
    private var firstLoadCallBack: (() -> Unit)? = null

    /**
     * When the normal task starts loading, it also starts bidding, and its cache reports are
     * tagged with loadType 0.
     */
    val videoNormalTask = VideoNormalTask(object : VideoNormalTask.Callback {

        override fun loadStart() {
            VideoCacheManager.loadBiddingTask()
        }

        override fun loadEnd() {
            VideoCacheManager.loadEnd?.invoke()
        }

        override fun firstLoadEnd() {
            firstLoadCallBack?.invoke()
        }

        override fun uploadCacheAdInfo(adUid: String?, normalVideo: List<RewardVideoAdController>?, current: Boolean) {
            VideoCacheManager.uploadCacheAdInfo(0, adUid, normalVideo, current)
        }

    })

    /**
     * Reports from the loop task are tagged with loadType 1, and this task has no first-load hook.
     */
    val videoLoopTask = VideoLoopTask(object : VideoLoopTask.Callback {

        override fun loadEnd() {
            VideoCacheManager.loadEnd?.invoke()
        }

        override fun uploadCacheAdInfo(adUid: String?, normalVideo: List<RewardVideoAdController>?, current: Boolean) {
            VideoCacheManager.uploadCacheAdInfo(1, adUid, normalVideo, current)
        }


    })

    val videoBiddingTask = VideoBiddingTask()

    /**
     * Holds the caller's items in their original order, and that order is the priority used by
     * every "first available" search below.
     */
    val listVideo: ArrayList<VideoItem> = arrayListOf()

    private val normalListVideo = arrayListOf<RewardVideoAdController>()

    private val looperListVideo = arrayListOf<RewardVideoAdController>()

    /**
     * 获取当前播放的视频model
     */
    fun getCurrentVideoModel() = currentVideoModel

    fun setCurrentVideoModel(currentVideoModel: RewardVideoAdController?) {
        this.currentVideoModel = currentVideoModel
    }

    fun buildVideoModel(activity: Activity, adKey: String, loadType: Int? = null): VideoItem {
        return VideoItem(adKey, loadType, RewardVideoAdController(activity, adKey))
    }

    /**
     * The two split lists are emptied only in onDestory, so this call adds to them while listVideo
     * itself is replaced.
     */
    fun initVideoAdData(activity: Activity, adUid: String?, listVideo: ArrayList<VideoItem>, firstLoadCallBack: (() -> Unit)?) {
        this.firstLoadCallBack = firstLoadCallBack
        this.activity = activity
        VideoCacheManager.listVideo.clear()
        VideoCacheManager.listVideo.addAll(listVideo)
        VideoCacheManager.listVideo.forEach {
            // Only loadType 1 goes to the loop list; null and every other value count as normal.
            if (it.loadType == 1) {
                looperListVideo.add(it.videoCacheModel)
            } else {
                normalListVideo.add(it.videoCacheModel)
            }
        }
        loadAllTaskVideoAd(activity)
    }

    private fun loadAllTaskVideoAd(activity: Activity) {
        videoBiddingTask.initVideoAdData(activity)
        videoNormalTask.initVideoAdData(activity, normalListVideo)
        videoLoopTask.initVideoAdData(activity, looperListVideo)
    }

    /**
     * 根据关联话术过滤sdk
     */
    fun filterSDKCache(filterConfig: FilterConfig?) {
        // A null config does nothing, and nothing is filtered until the normal task has finished
        // its first load.
        filterConfig ?: return
        if (!videoNormalTask.firstLoadEnd) {
            return
        }
        listVideo.forEach {
            with(it.videoCacheModel) {
                if (this.isLoaded && this.isAvailable()) {
                    filterSDK(this, filterConfig)
                }
            }
        }
    }

    /**
     * Clears a cached ad when the flag for its SDK is exactly "1"; adapters of any other type are
     * left alone.
     */
    private fun filterSDK(cacheModel: RewardVideoAdController, filterConfig: FilterConfig) {
        val ad = cacheModel.wrapper?.adObject
        if (ad is PangolinAdAdapter) {
            if (filterConfig.tt == "1") {
                cacheModel.clearCache()
            }
        } else if (ad is GdtAdAdapter) {
            if (filterConfig.gt == "1") {
                cacheModel.clearCache()
            }
        } else if (ad is KsAdAdapter) {
            if (filterConfig.ks == "1") {
                cacheModel.clearCache()
            }
        }
    }

    /**
     * 加载竞价Task
     */
    private fun loadBiddingTask() {
        videoBiddingTask.startLoadBidding()
    }

    /**
     * 上报
     */
    private fun uploadCacheAdInfo(loadType: Int, adUid: String?, normalVideo: List<RewardVideoAdController>? = null, current: Boolean = false) {
        // The online parameter "0" turns reporting off; any other value, including a missing one,
        // lets it run.
        val status = OnlineConfigManager.getOnlineParams("ad_upload_log_enable")
        if (status == "0") {
            return
        }
        // loadType 0 reports on the normal list and any other value reports on the loop list.
        val videoControllerList = if (loadType == 0) normalListVideo else looperListVideo
        val cacheId = StringBuffer()
        videoControllerList.forEach {
            // A key is listed only if its ad is loaded and not playing; each key is followed by a
            // comma.
            if (it.isLoaded && !it.isPlaying) {
                cacheId.append(it.adKey)
                cacheId.append(",")
            }
        }
        val cacheAdUid = StringBuffer()
        normalVideo?.forEach {
            cacheAdUid.append(it.adKey)
            cacheAdUid.append(",")
        }
        val cacheIdStr = cacheId.toString()
        val cacheAdUidStr = cacheAdUid.toString()
        // The request is sent without waiting, and both response and failure are ignored.
        ServiceFactory.create(ServerApi::class.java)
            .uploadCacheInfo(
                loadType.toString(),
                adUid,
                if (cacheIdStr.isBlank()) "" else cacheIdStr.substring(0, cacheIdStr.length - 1),
                if (cacheAdUidStr.isBlank()) "" else cacheAdUidStr.substring(0, cacheAdUidStr.length - 1),
                if (current) "1" else null,
                AdSdk.app.packageName
            ).enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {}

                override fun onFailure(call: Call<String>, t: Throwable) {}
            })
    }

    /**
     * 指定播放模式
     */
    fun showAssignVideo(videoCacheModel: RewardVideoAdController, listener: AdEventListener): RewardVideoAdController? {
        // Cleared first so that the method returns null if the chosen task shows nothing.
        currentVideoModel = null
        if (looperListVideo.contains(videoCacheModel)) {
            // 当前是循环模式:指定播放模式
            currentVideoModel = videoLoopTask.showAssignVideo(videoCacheModel, listener)
        } else {
            // 当前是正常播放模式
            val loopFirstCacheNo = getCircleCacheNumber()
            val normalFirstCacheNo = getNormalCacheNumber()
            // Positions are 1-based and 0 means none is ready. Example: if the loop list's first
            // ready ad is at position 3 and the normal list's is at 2, then 3 > 2, so the loop
            // task loads its default ad.
            if (loopFirstCacheNo != 0 && normalFirstCacheNo != 0 && loopFirstCacheNo > normalFirstCacheNo) {
                // 循环的优先级低于普通模式:当前创建一条循环播放地址
                videoLoopTask.loadDefaultAd()
            }
            currentVideoModel = videoNormalTask.showAssignVideo(videoCacheModel, listener)
        }
        // After every show, the loop task is started if it is not already looping.
        if (!videoLoopTask.isLooper) {
            videoLoopTask.startTask()
        }
        return currentVideoModel
    }

    /**
     * 竞价/正常模式播放视频广告
     */
    fun showVideo(listener: AdEventListener, result: ((RewardVideoAdController?) -> Unit)) {
        // Takes the first ready controller from either list, and it may be null; the bidding check
        // below compares against its ad object.
        val firstVideo = listVideo.map { it.videoCacheModel }.firstOrNull { it.isLoaded && it.isAvailable() }
        currentVideoModel = null
        // If bidding wins, the bidding task shows its ad and is handed a lambda that asks the
        // normal task to load again.
        if (videoBiddingTask.biddingPrice(firstVideo?.wrapper?.adObject)) {
            currentVideoModel = videoBiddingTask.showVideo(listener) { videoNormalTask.loadVideoAd() }
        } else {
            // A null firstVideo falls through to normal mode.
            if (firstVideo != null && looperListVideo.contains(firstVideo)) {
                // 循环模式
                currentVideoModel = videoLoopTask.showVideo(listener)
            } else {
                // 普通模式
                val loopFirstCacheNo = getCircleCacheNumber()
                val normalFirstCacheNo = getNormalCacheNumber()
                if (loopFirstCacheNo != 0 && normalFirstCacheNo != 0 && loopFirstCacheNo > normalFirstCacheNo) {
                    // 循环的优先级低于普通模式:当前创建一条循环播放地址
                    videoLoopTask.loadDefaultAd()
                }
                currentVideoModel = videoNormalTask.showVideo(listener)
            }
        }
        if (!videoLoopTask.isLooper) {
            videoLoopTask.startTask()
        }
        // The callback receives null when no task returned a controller.
        result(currentVideoModel)
    }

    /**
     * 功能描述:判断当前穿山甲视频广告推广的应用是否已安装
     */
    fun checkLocalVideoInstall(): Boolean {
        // Only a Pangolin TTRewardVideoAd is checked; every other ad type, or a blank package
        // bundle, returns false.
        var apkStatus = false
        if (currentVideoModel?.wrapper?.nativeAd is TTRewardVideoAd) {
            val adBundle = AdBundleTask(currentVideoModel?.wrapper?.nativeAd, "").getAdBundle(null)
            if (adBundle.isNotBlank()) {
                apkStatus = EventActionDao.INSTANCE.isAppInstalled(adBundle)
            }
        }
        return apkStatus
    }

    /**
     * 功能描述:获取除当前视频外第一个可用广告的adKey
     */
    fun checkTopAdId(): String? {
        // Skips the controller now showing and returns the adKey of the next ready one in
        // listVideo order, or null if there is none.
        listVideo.forEach {
            val videoCacheModel = it.videoCacheModel
            if (currentVideoModel != videoCacheModel && videoCacheModel.isLoaded && videoCacheModel.isAvailable()) {
                return videoCacheModel.adKey
            }
        }
        return null
    }

    /**
     * Returns the 1-based position in listVideo of the first ready loop controller, or 0. Example:
     * for [n, l1, l2] where only l2 is ready, the result is 3.
     */
    fun getCircleCacheNumber(): Int {
        val foundElement = looperListVideo.firstOrNull {
            it.isLoaded && it.isAvailable()
        }
        listVideo.forEach {
            if (foundElement == it.videoCacheModel) {
                return listVideo.indexOf(it) + 1
            }
        }
        return 0
    }

    /**
     * Works the same way as getCircleCacheNumber, but over the normal list.
     */
    fun getNormalCacheNumber(): Int {
        val foundElement = normalListVideo.firstOrNull {
            it.isLoaded && it.isAvailable()
        }
        listVideo.forEach {
            if (foundElement == it.videoCacheModel) {
                return listVideo.indexOf(it) + 1
            }
        }
        return 0
    }

    /**
     * 获取下一个可用的视频
     */
    fun getNextVideoCacheModel(): RewardVideoAdController? {
        // Unlike checkTopAdId, this does not skip currentVideoModel.
        listVideo.forEach {
            if (it.videoCacheModel.isLoaded && it.videoCacheModel.isAvailable()) {
                return it.videoCacheModel
            }
        }
        return null
    }

    /**
     * 功能描述:获取激励视频缓存中的开屏跳转参数
     */
    fun getOpenAdInfo(): OpenAdInfo {
        // pgm and scheme start as null and are filled by the helper that matches the ad's SDK
        // type; the ad type comes from the current controller.
        val nativeAd = currentVideoModel?.wrapper?.nativeAd
        val openAdInfo = OpenAdInfo(null, null, currentVideoModel?.getAdType())
        // A Throwable from any helper is caught, so fields already set are returned and the rest
        // stay null.
        try {
            when (nativeAd) {
                is TTRewardVideoAd -> {
                    val adInfo = AdBundleTask(nativeAd, "")
                    openAdInfo.pgm = adInfo.getAdBundle(null)
                    openAdInfo.scheme = adInfo.getAdScheme()
                }
                is RewardVideoAD -> {
                    val adInfo = GdtVideoAdInfo(nativeAd, "")
                    openAdInfo.pgm = adInfo.getAdBundle(null)
                    openAdInfo.scheme = adInfo.getAdScheme()
                }
                is KsRewardVideoAd -> {
                    val adInfo = KsVideoAdInfo(nativeAd, "")
                    openAdInfo.pgm = adInfo.getAdBundle(null)
                    openAdInfo.scheme = adInfo.getAdScheme()
                }
                is RewardVideoAd -> {
                    val adInfo = BaiduVideoAdInfo(nativeAd, "")
                    openAdInfo.pgm = adInfo.getAdBundle(null)
                    openAdInfo.scheme = adInfo.getAdScheme()
                }
            }
        } catch (e: Throwable) {
            // 失败时返回已填充的部分信息
        }
        return openAdInfo
    }

    /**
     * 释放资源
     */
    fun onDestory() {
        // Of the three tasks, only the bidding task is destroyed here.
        listVideo.clear()
        normalListVideo.clear()
        looperListVideo.clear()
        activity = null
        currentVideoModel = null
        firstLoadCallBack = null
        videoBiddingTask.onDestory()
    }

    /**
     * 2 × 60 × 1000 = 120,000 milliseconds, which is two minutes.
     */
    const val TIME_OUT = 2 * 60 * 1000L
}
