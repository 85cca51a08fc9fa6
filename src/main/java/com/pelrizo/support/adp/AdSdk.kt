/*
 * Stores the host's Application and AdConfig in init and forwards every video call to
 * VideoCacheManager, so the host talks only to this object. init must run before anything reads
 * app or config: OnlineConfigManager asks config for online params, and FilterConfig and
 * VideoAdInfo read app's package name.
 */
package com.pelrizo.support.adp

import android.app.Activity
import android.app.Application
import com.pelrizo.support.adp.data.AdRecordManager
import com.pelrizo.support.adp.listener.AdEventListener
import com.pelrizo.support.adp.model.VideoItem
import com.pelrizo.support.adp.videocache.RewardVideoAdController
import com.pelrizo.support.adp.videocache.VideoCacheManager

/**
 * The library's start: the host app hands in its Application and config, then reaches the
 * reward-video cache through the calls below.
 */
object AdSdk {
    /**
     * Declared lateinit, so reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var app: Application
        private set

    /**
     * Null until init, and while it is null OnlineConfigManager returns null for every key.
     */
    var config: AdConfig? = null
        private set

    /** Providers of the user id, the smdid and the online params, asked each time one is needed. */
    class AdConfig(
        val uid: (() -> String?)? = null,
        val smdid: (() -> String?)? = null,
        val onlineParams: ((String) -> String?)? = null
    )

    fun init(app: Application, config: AdConfig) {
        this.app = app
        this.config = config
        /**
         * Each init clears the ad record data; in DownloadTaskTest a repeat init drops expired
         * records and records of installed apps.
         */
        AdRecordManager.clearAdRecordAppData()
    }

    /**
     * A null loadType keeps the slot out of the loop list, which only loadType 1 joins.
     */
    fun buildVideoModel(activity: Activity, adKey: String, loadType: Int? = null): VideoItem =
        VideoCacheManager.buildVideoModel(activity, adKey, loadType)

    fun initVideoAdData(activity: Activity, adUid: String?, listVideo: ArrayList<VideoItem>, firstLoadCallBack: (() -> Unit)? = null) =
        VideoCacheManager.initVideoAdData(activity, adUid, listVideo, firstLoadCallBack)

    fun showVideo(listener: AdEventListener, result: (RewardVideoAdController?) -> Unit) =
        VideoCacheManager.showVideo(listener, result)

    fun showAssignVideo(videoCacheModel: RewardVideoAdController, listener: AdEventListener) =
        VideoCacheManager.showAssignVideo(videoCacheModel, listener)

    fun checkTopAdId() = VideoCacheManager.checkTopAdId()

    fun getNextVideoCacheModel() = VideoCacheManager.getNextVideoCacheModel()

    fun getOpenAdInfo() = VideoCacheManager.getOpenAdInfo()

    fun checkLocalVideoInstall() = VideoCacheManager.checkLocalVideoInstall()

    fun getCurrentVideoModel() = VideoCacheManager.getCurrentVideoModel()

    fun onDestory() = VideoCacheManager.onDestory()
}
