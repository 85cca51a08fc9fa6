/*
 * Runs the SDK's reward-video flow end to end inside one activity. onCreate points ServiceFactory
 * at the backend and puts two ads in AdLoader's inventory. It then starts AdSdk with a fixed uid,
 * smdid and online params, builds one normal and one loop cache slot, loads them and asks to show
 * the best ready video. The listener's onClose calls createTask, which creates a download task and
 * sets its status to "1". The done latch falls to zero at either end of that chain, and
 * ExampleHost waits on it.
 */
package com.pelrizo.support.adp.example

import android.app.Activity
import android.os.Bundle
import com.pelrizo.support.ad.base.AdObject
import com.pelrizo.support.ad.business.AdLoader
import com.pelrizo.support.adp.AdSdk
import com.pelrizo.support.adp.data.AdTaskNetRepository
import com.pelrizo.support.adp.listener.AdEventListener
import com.pelrizo.support.backend.StandInBackend
import com.pelrizo.support.data.ServiceFactory
import java.util.concurrent.CountDownLatch

/**
 * A host app's screen: it starts the SDK, caches reward videos, shows the best one, then creates a
 * download task for the app that ad promoted and moves the task on.
 */
class ExampleActivity : Activity() {
    /**
     * Started while the activity is constructed, so its url exists before onCreate hands it to
     * ServiceFactory; ExampleHost stops it.
     */
    val backend = StandInBackend().start()
    val done = CountDownLatch(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, before any SDK call can create a service.
        ServiceFactory.baseUrl = backend.url
        AdLoader.inventory["video_normal"] = AdLoader.Ad("tt", 30, 4, app("Star Farm", "com.example.starfarm"), clicks = true)
        AdLoader.inventory["video_loop"] = AdLoader.Ad("ks", 20, 3, app("Word Quest", "com.example.wordquest"))
        // Read through params::get, so any key not in this map yields null.
        val params = mapOf("ad_report_detail_match" to "1001", "ad_jlisp_jz_timeout" to "600")
        AdSdk.init(application, AdSdk.AdConfig(uid = { "1001" }, smdid = { "smdid-42" }, onlineParams = params::get))

        // The second slot passes loadType 1, which puts it in the loop list.
        val items = arrayListOf(AdSdk.buildVideoModel(this, "video_normal"), AdSdk.buildVideoModel(this, "video_loop", 1))
        AdSdk.initVideoAdData(this, "1001", items) {
            println("cache loaded; first ready ad: ${AdSdk.getNextVideoCacheModel()?.adKey}")
        }
        AdSdk.showVideo(listener) { shown ->
            println("showing: ${shown?.adKey}, promoting ${AdSdk.getOpenAdInfo().pgm}")
        }
    }

    /** Once the ad has closed, a download task is created for the app it promoted, then moved on. */
    private fun createTask() = AdTaskNetRepository.createDLNewTask { task ->
        println("download task: ${task?.id}, reward ${task?.reward}, state ${task?.state}")
        // A null task ends the flow here but still releases done, so the host's wait ends too.
        task ?: return@createDLNewTask done.countDown()
        AdTaskNetRepository.updateTaskStatus(task.id, "1") { reply ->
            println("task ${task.id} status update: code ${reply?.code}, status now ${backend.tasks[task.id.toLong()]?.status}")
            done.countDown()
        }
    }

    private fun app(name: String, bundle: String) = mapOf(
        "appName" to name, "packageName" to bundle, "appVersion" to "1.0", "developer" to "Example Studio",
        "downloadUrl" to "https://download.example/$bundle.apk", "scheme" to "$bundle://open",
        "description" to "$name for the example"
    )

    private val listener = object : AdEventListener {
        override fun onError(message: String) = println("ad error: $message")
        override fun onSuccess() = println("reward earned")
        override fun onLoaded(obj: AdObject) = println("ad loaded: ${obj.adId()}")
        override fun onShow() = println("ad showing")
        override fun onClose(obj: AdObject) {
            println("ad closed")
            // The download task is requested only after the ad closes.
            createTask()
        }
        override fun onComplete() = println("ad played to the end")
        override fun onSkippedVideo() = println("ad skipped")
        override fun onVideoBarClick() = println("ad clicked")
    }
}
