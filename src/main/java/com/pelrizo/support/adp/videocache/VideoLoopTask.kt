package com.pelrizo.support.adp.videocache

import android.os.Handler
import android.os.Looper

/**
 * The normal task's work for the loop list, plus a round on the main looper every
 * VideoCacheManager.TIME_OUT that reloads the loop controllers without an available ad.
 */
class VideoLoopTask(callback: Callback) : VideoNormalTask(object : VideoNormalTask.Callback {
    /**
     * Loop loads never report loadStart or firstLoadEnd; only loadEnd and the cache info reach the
     * caller.
     */
    override fun loadStart() {}

    override fun loadEnd() = callback.loadEnd()

    override fun firstLoadEnd() {}

    override fun uploadCacheAdInfo(adUid: String?, normalVideo: List<RewardVideoAdController>?, current: Boolean) =
        callback.uploadCacheAdInfo(adUid, normalVideo, current)
}) {

    interface Callback {
        fun loadEnd()

        fun uploadCacheAdInfo(adUid: String?, normalVideo: List<RewardVideoAdController>?, current: Boolean)
    }

    var isLooper = false
        private set

    private val handler = Handler(Looper.getMainLooper())

    private val round = object : Runnable {
        override fun run() {
            loadVideoAd()
            // The round reposts itself, so after startTask it repeats every TIME_OUT.
            handler.postDelayed(this, VideoCacheManager.TIME_OUT)
        }
    }

    fun startTask() {
        isLooper = true
        handler.postDelayed(round, VideoCacheManager.TIME_OUT)
    }

    /** Loads the first loop controller that is not ready. */
    fun loadDefaultAd() {
        // Loads at most one controller, where loadVideoAd loads every one not ready.
        videoList.firstOrNull { !it.isAvailable() && !it.isPlaying }?.let { load(listOf(it)) }
    }
}
