package com.pelrizo.support.adp.videocache

import android.app.Activity
import com.pelrizo.support.adp.listener.AdEventListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps a list of reward-video controllers loaded and shows the first ready one; a closed ad is
 * replaced by the next load.
 */
open class VideoNormalTask(private val callback: Callback) {

    interface Callback {
        fun loadStart()

        fun loadEnd()

        fun firstLoadEnd()

        fun uploadCacheAdInfo(adUid: String?, normalVideo: List<RewardVideoAdController>?, current: Boolean)
    }

    var firstLoadEnd = false
        private set

    protected var videoList: List<RewardVideoAdController> = emptyList()

    fun initVideoAdData(activity: Activity, list: List<RewardVideoAdController>) {
        videoList = list
        // Any controller that needs a new ad triggers a reload of the whole list.
        list.forEach { it.loadNewAd = { loadVideoAd() } }
        loadVideoAd()
    }

    /** Loads each controller that has no available ad and is not playing. */
    fun loadVideoAd() {
        callback.loadStart()
        // Playing controllers are left out, so an ad on screen is never reloaded under the viewer.
        load(videoList.filter { !it.isAvailable() && !it.isPlaying })
    }

    /** loadEnd, and after the first round firstLoadEnd, once every load has answered. */
    protected fun load(controllers: List<RewardVideoAdController>) {
        // Counts the loads still out. The last callback, on whichever thread, ends the round
        // exactly once.
        val pending = AtomicInteger(controllers.size)
        // A copy-on-write list, so load callbacks can add to it from several threads.
        val loaded = CopyOnWriteArrayList<RewardVideoAdController>()
        // An empty round still ends at once, so firstLoadEnd fires even with nothing to load.
        if (controllers.isEmpty()) loadEnd(loaded)
        controllers.forEach { controller ->
            controller.load(false) { ok ->
                if (ok) loaded.add(controller)
                if (pending.decrementAndGet() == 0) loadEnd(loaded)
            }
        }
    }

    private fun loadEnd(loaded: List<RewardVideoAdController>) {
        callback.loadEnd()
        // firstLoadEnd fires only on the first round that ends.
        if (!firstLoadEnd) {
            firstLoadEnd = true
            callback.firstLoadEnd()
        }
        // A finished round reports the loaded controllers with a null uid and current false. A
        // show reports its adKey with current true.
        callback.uploadCacheAdInfo(null, loaded, false)
    }

    /**
     * The first ready controller in list order is shown; null when none is ready.
     */
    fun showVideo(listener: AdEventListener): RewardVideoAdController? =
        videoList.firstOrNull { it.isAvailable() }?.let { showAssignVideo(it, listener) }

    fun showAssignVideo(videoCacheModel: RewardVideoAdController, listener: AdEventListener): RewardVideoAdController? {
        videoCacheModel.listener = listener
        // A failed show returns null and sends no cache report.
        if (!videoCacheModel.show()) return null
        callback.uploadCacheAdInfo(videoCacheModel.adKey, null, true)
        return videoCacheModel
    }
}
