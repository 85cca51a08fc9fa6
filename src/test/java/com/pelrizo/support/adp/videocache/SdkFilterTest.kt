/*
 * Checks that AdSdk.initVideoAdData calls its first-load callback once after a load round with
 * every ad ready. After a show, the backend's SDK filter flags unload only the flagged network's
 * cache, while the shown ad is consumed.
 */
package com.pelrizo.support.adp.videocache

import com.pelrizo.support.adp.AdSdk
import com.pelrizo.support.adp.TestEnv
import com.pelrizo.support.adp.TestEnv.ad
import com.pelrizo.support.adp.TestEnv.waitFor
import com.pelrizo.support.adp.model.FilterConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkFilterTest {
    @Test
    fun firstLoadEndsOnceThenCloseClearsFlaggedSdkCaches() {
        val backend = TestEnv.start()
        val activity = TestEnv.activity()
        listOf("tt", "ks", "gdt").forEach { ad(it, it) }
        val items = listOf("tt", "ks", "gdt").mapTo(ArrayList()) { AdSdk.buildVideoModel(activity, it) }
        val (tt, ks, gdt) = items.map { it.videoCacheModel }
        items.forEach { it.videoCacheModel.load(false) }
        VideoCacheManager.listVideo.addAll(items)
        // When every entry is loaded, this config leaves all three loaded.
        VideoCacheManager.filterSDKCache(FilterConfig("1", "1", "1"))
        assertEquals(listOf(true, true, true), listOf(tt, ks, gdt).map { it.isLoaded })

        backend.filterFlags["ks"] = "1"
        var firstLoads = 0
        AdSdk.initVideoAdData(activity, "7", items) { firstLoads++ }
        VideoCacheManager.videoNormalTask.loadVideoAd()
        assertEquals(1, firstLoads)
        AdSdk.showAssignVideo(tt, TestEnv.Events())
        TestEnv.idleMain()
        // The flags arrive over HTTP, hence the wait; tt is unloaded because it was shown, ks
        // because it was flagged.
        waitFor { !ks.isLoaded }
        assertEquals(listOf(false, false, true), listOf(tt, ks, gdt).map { it.isLoaded })
        backend.stop()
    }
}
