/*
 * Exercises RewardVideoAdController under Robolectric against a local HTTP backend that is started
 * before and stopped after each test. It covers loading, showing, reward and reload callbacks,
 * expiry, direct play, handing an ad object to another controller, ad-type codes and uid-matched
 * reporting. Every controller gets the shared events recorder as its listener, so assertions read
 * event names in the order they were forwarded. Ads play through a post to the main looper, so
 * tests idle it before checking events.
 */
package com.pelrizo.support.adp.videocache

import android.os.Looper
import com.pelrizo.support.ad.base.AdObject
import com.pelrizo.support.adp.TestEnv
import com.pelrizo.support.adp.TestEnv.ad
import com.pelrizo.support.adp.TestEnv.params
import com.pelrizo.support.adp.TestEnv.waitFor
import com.pelrizo.support.adp.optimize.playback.AppRegistrar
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
class RewardVideoAdControllerTest {
    private lateinit var backend: StandInBackend
    private val events = TestEnv.Events()

    @Before
    fun setUp() {
        backend = TestEnv.start()
    }

    @After
    fun tearDown() = backend.stop()

    private fun controller(adKey: String) = RewardVideoAdController(TestEnv.activity(), adKey).also { it.listener = events }

    /**
     * Yields null if the callback has not run by the time load returns; the tests expect it to
     * have run inside the call.
     */
    private fun load(controller: RewardVideoAdController): Boolean? {
        var loaded: Boolean? = null
        controller.load(false) { loaded = it }
        return loaded
    }

    @Test
    fun loadShowRewardAndReload() {
        ad("v1")
        val c = controller("v1")
        var rewards = 0
        var reloads = 0
        c.successAd = { rewards++ }
        c.loadNewAd = { reloads++ }
        assertEquals(true, load(c))
        assertTrue(c.isLoaded && c.isAvailable())
        assertTrue(c.show())
        // The controller is registered as AppRegistrar.playModel while it plays and unregistered
        // at close.
        assertSame(c, AppRegistrar.playModel)
        TestEnv.idleMain()
        assertEquals(listOf("loaded", "show", "complete", "success", "close"), events)
        assertEquals(1, rewards)
        assertFalse(c.isLoaded || c.isPlaying)
        assertNull(AppRegistrar.playModel)
        // The listener is dropped after close, so one listener serves a single showing.
        assertNull(c.listener)
        // The reload is not run at close: it only arrives after the main looper's clock moves
        // forward by one second.
        assertEquals(0, reloads)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, reloads)
    }

    @Test
    fun failedLoadAndSkippedAd() {
        // "none" has no ad to load, so loading fails with a single "error:" event and nothing
        // after the colon.
        assertEquals(false, load(controller("none")))
        assertEquals(listOf("error:"), events)
        ad("skip", skips = true)
        val c = controller("skip")
        var rewards = 0
        c.successAd = { rewards++ }
        load(c)
        c.show()
        TestEnv.idleMain()
        // A skipped ad sends "skipped" instead of "complete" and "success", so successAd never
        // fires.
        assertEquals(listOf("error:", "loaded", "show", "skipped", "close"), events)
        assertEquals(0, rewards)
    }

    @Test
    fun expiredAdIsNotShownAndDropped() {
        ad("v1")
        // With the timeout at "0", the loaded ad counts as expired at show: show returns false and
        // the ad is dropped, so a reload is needed once the timeout is "600".
        params["ad_jlisp_jz_timeout"] = "0"
        val c = controller("v1")
        assertEquals(true, load(c))
        assertFalse(c.show())
        assertFalse(c.isLoaded)
        params["ad_jlisp_jz_timeout"] = "600"
        load(c)
        assertTrue(c.show())
    }

    @Test
    fun directPlayAndDispatchAdData() {
        ad("v1")
        val c = controller("v1")
        // directPlay loads and shows in one call and gives the same event order as load followed
        // by show.
        c.directPlay()
        TestEnv.idleMain()
        assertEquals(listOf("loaded", "show", "complete", "success", "close"), events)

        val source = controller("v1")
        load(source)
        val adObject = source.getCurrentAdData()!!
        val d = controller("other")
        var dispatched: Boolean? = null
        // Controller d adopts the very object loaded by source; an empty list gives false.
        d.dispatchAdData(listOf(adObject)) { dispatched = it }
        assertEquals(true, dispatched)
        assertSame(adObject, d.getCurrentAdData())
        controller("other").dispatchAdData(emptyList<AdObject>()) { dispatched = it }
        assertEquals(false, dispatched)
    }

    @Test
    fun adTypePerNetwork() {
        // With nothing loaded the type is "0"; otherwise it is the type the ad was created with,
        // e.g. "gdt" gives "2".
        assertEquals("0", controller("none").getAdType())
        listOf("tt" to 4, "ks" to 3, "gdt" to 2, "baidu" to 1).forEach { (network, type) ->
            ad(network, network, type = type)
            val c = controller(network)
            load(c)
            assertEquals(type.toString(), c.getAdType())
        }
    }

    @Test
    fun reportsEventsOnlyForMatchedUid() {
        listOf("ks", "gdt", "tt").forEach { ad(it, it, clicks = true) }
        // Only uids in this list report, and the ks reports expected below show that the starting
        // uid is one of them.
        params["ad_report_detail_match"] = "5,7"
        val matched = controller("ks")
        load(matched)
        matched.show()
        TestEnv.idleMain()
        TestEnv.uid = "8"
        load(controller("gdt"))
        params["ad_report_detail_match"] = "8"
        val single = controller("tt")
        load(single)
        // Reports travel over HTTP, so this waits for them: three from ks (pre, show, click) plus
        // tt's pre; gdt sends none because uid 8 is not in "5,7".
        waitFor { backend.adReports.size == 4 }
        // Only the first six events belong to ks's showing; the later loads add more.
        assertEquals(listOf("loaded", "show", "click", "complete", "success", "close"), events.take(6))
        assertEquals(setOf("ks:pre", "ks:show", "ks:click", "tt:pre"), backend.adReports.map { "${it["adKey"]}:${it["trigger"]}" }.toSet())
        val report = backend.adReports.first { it["adKey"] == "tt" }
        assertEquals(listOf("tt", "com.app.tt", single.getCurrentAdData()?.adId(), single.getUUid()),
            listOf(report["source"], report["adAppBundle"], report["adValue"], report["uuid"]))
    }
}
