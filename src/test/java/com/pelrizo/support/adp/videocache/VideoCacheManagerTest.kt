/*
 * Drives VideoCacheManager through AdSdk: building normal and loop entries, choosing which ready
 * controller to show, loop-task reloads, bidding by price, cache queries and cache reports to the
 * backend. setUp empties the cache with AdSdk.onDestory, because the manager's lists outlive a
 * single test.
 */
package com.pelrizo.support.adp.videocache

import android.os.Looper
import com.pelrizo.support.ad.business.AdLoader
import com.pelrizo.support.adp.AdSdk
import com.pelrizo.support.adp.TestEnv
import com.pelrizo.support.adp.TestEnv.ad
import com.pelrizo.support.adp.TestEnv.params
import com.pelrizo.support.adp.TestEnv.waitFor
import com.pelrizo.support.adp.model.VideoItem
import com.pelrizo.support.backend.StandInBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoCacheManagerTest {
    private lateinit var backend: StandInBackend
    private val activity = TestEnv.activity()
    private val events = TestEnv.Events()

    @Before
    fun setUp() {
        backend = TestEnv.start()
        AdSdk.onDestory()
    }

    @After
    fun tearDown() = backend.stop()

    /** Builds the cache from "key" (normal) and "key:1" (loop) entries. */
    private fun init(vararg keys: String): List<RewardVideoAdController> {
        // "n1" becomes buildVideoModel(activity, "n1", null) and "l1:1" becomes
        // buildVideoModel(activity, "l1", 1).
        val items = keys.map { it.split(":") }.mapTo(ArrayList<VideoItem>()) { AdSdk.buildVideoModel(activity, it[0], it.getOrNull(1)?.toInt()) }
        AdSdk.initVideoAdData(activity, "7", items)
        return items.map { it.videoCacheModel }
    }

    private fun show(): RewardVideoAdController? {
        var shown: RewardVideoAdController? = null
        AdSdk.showVideo(events) { shown = it }
        return shown
    }

    @Test
    fun initShowsFirstReadyInListOrder() {
        listOf("l1", "n1", "n2").forEach { ad(it) }
        val (l1, n1, n2) = init("l1:1", "n1", "n2")
        assertTrue(l1.isLoaded && n1.isLoaded && n2.isLoaded)
        // The loop entry l1 comes first in the list and is ready, so it is shown, and the loop
        // task is left running.
        assertSame(l1, show())
        assertTrue(VideoCacheManager.videoLoopTask.isLooper)
        TestEnv.idleMain()
        assertSame(n1, show())
        assertSame(n1, AdSdk.getCurrentVideoModel())
        assertSame(n2, AdSdk.showAssignVideo(n2, events))
        TestEnv.idleMain()
        // n2 was consumed by the previous showing, so assigning it again returns null and no model
        // is current.
        assertNull(AdSdk.showAssignVideo(n2, events))
        assertNull(AdSdk.getCurrentVideoModel())
    }

    @Test
    fun loopTaskLoadsDefaultAdAndReloadsEachRound() {
        ad("n1")
        ad("l1")
        val (n1, l1, l2, l3) = init("n1", "l1:1", "l2:1", "l3:1")
        // l2 had no ad at init, so it stays unloaded; show then loads only l2, and l3 waits for a
        // round of the loop task.
        assertFalse(l2.isLoaded)
        ad("l2")
        ad("l3")
        assertSame(n1, show())
        assertTrue(l2.isLoaded)
        assertFalse(l3.isLoaded)
        // Robolectric drops the main looper's queue between tests, and with it a round started earlier.
        VideoCacheManager.videoLoopTask.startTask()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VideoCacheManager.TIME_OUT))
        assertTrue(l3.isLoaded && l1.isLoaded)
    }

    @Test
    fun biddingAdWinsOnlyWithHigherPrice() {
        // The ad key named by ad_bidding_id competes with the cache: at price 50 it beats n1's 10,
        // but once re-registered at 5, n1 wins.
        params["ad_bidding_id"] = "bid"
        ad("bid", price = 50)
        ad("n1", price = 10)
        init("n1")
        assertEquals("bid", show()?.adKey)
        AdSdk.onDestory()
        AdLoader.inventory["bid"] = AdLoader.Ad("gdt", 5, 2, TestEnv.app("com.bid"))
        val (n1) = init("n1")
        assertSame(n1, show())
    }

    @Test
    fun cacheQueries() {
        ad("n1")
        ad("n2", "gdt")
        val (n1, n2) = init("n1", "n2")
        assertSame(n1, AdSdk.getNextVideoCacheModel())
        show()
        // After n1 is shown, n2 is the top entry, and the open info describes n1's promoted app.
        assertEquals("n2", AdSdk.checkTopAdId())
        val info = AdSdk.getOpenAdInfo()
        assertEquals(listOf("com.app.n1", "com.app.n1://open", "4"), listOf(info.pgm, info.scheme, info.adType))
        assertFalse(AdSdk.checkLocalVideoInstall())
        TestEnv.install("com.app.n1")
        // This is true only once n1's promoted app is installed.
        assertTrue(AdSdk.checkLocalVideoInstall())
        TestEnv.idleMain()
        assertSame(n2, AdSdk.getNextVideoCacheModel())
        AdSdk.onDestory()
        assertNull(AdSdk.getNextVideoCacheModel())
        assertNull(AdSdk.checkTopAdId())
    }

    @Test
    fun cacheReportsReachBackendUnlessDisabled() {
        ad("n1")
        ad("n2")
        // Disabling upload during init leaves show's uploadType "0" report as the only one; init
        // with a loop entry then sends an uploadType "1" report.
        params["ad_upload_log_enable"] = "0"
        init("n1", "n2")
        params.remove("ad_upload_log_enable")
        show()
        waitFor { backend.cacheReports.isNotEmpty() }
        assertEquals(listOf(mapOf("uploadType" to "0", "cur_aid" to "n1", "cur_cache" to "n2", "cur_loaded" to "", "ib" to "1", "bundle" to activity.packageName)), backend.cacheReports)
        ad("l1")
        init("l1:1")
        waitFor { backend.cacheReports.any { it["uploadType"] == "1" } }
        assertEquals(mapOf("uploadType" to "1", "cur_cache" to "l1", "cur_loaded" to "l1", "bundle" to activity.packageName),
            backend.cacheReports.first { it["uploadType"] == "1" })
    }
}
