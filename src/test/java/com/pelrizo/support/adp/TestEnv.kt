/*
 * Each test calls start first. It starts a new StandInBackend, points ServiceFactory at it,
 * empties AdLoader's inventory and the ad record store, resets params and uid, and re-inits AdSdk.
 * The config's providers read params and uid on every call, so a test can change them after start.
 * The other helpers seed ads, records and installed packages, run the main looper and poll for a
 * condition.
 */
package com.pelrizo.support.adp

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import com.pelrizo.support.ad.base.AdObject
import com.pelrizo.support.ad.base.core.AdRecordStore
import com.pelrizo.support.ad.base.model.AdMaterialModel
import com.pelrizo.support.ad.business.AdLoader
import com.pelrizo.support.adp.listener.AdEventListener
import com.pelrizo.support.backend.StandInBackend
import com.pelrizo.support.data.ServiceFactory
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared setup: the stand-in backend, a clean ad inventory and record store, and AdSdk started. */
object TestEnv {
    val params = HashMap<String, String>()
    /**
     * Setting it to null makes the uid provider return null.
     */
    var uid: String? = "7"

    fun start(): StandInBackend {
        val backend = StandInBackend().start()
        ServiceFactory.baseUrl = backend.url
        AdLoader.inventory.clear()
        with(AdRecordStore.AdRecordSettings) {
            // Deletes each stored record by bundle, then empties the lists of saved bundles and
            // source types that tests assert on.
            findAll().forEach { delete(it.adBundle) }
            savedBundles.clear()
            savedSourceTypes.clear()
        }
        params.clear()
        uid = "7"
        AdSdk.init(RuntimeEnvironment.getApplication(), AdSdk.AdConfig({ uid }, { "smdid-1" }, { params[it] }))
        return backend
    }

    fun app(bundle: String) = mapOf("appName" to "App $bundle", "packageName" to bundle, "scheme" to "$bundle://open")

    fun ad(adKey: String, network: String = "tt", price: Int = 10, type: Int = 4, skips: Boolean = false, clicks: Boolean = false) {
        // The ad promotes com.app.<adKey>, so ad("v1") promotes com.app.v1.
        AdLoader.inventory[adKey] = AdLoader.Ad(network, price, type, app("com.app.$adKey"), skips, clicks)
    }

    /**
     * createTime is epoch milliseconds as text; tests pass an older value to make a record
     * expired.
     */
    fun record(slot: String, source: String, bundle: String, createTime: String = System.currentTimeMillis().toString()) =
        AdRecordStore.AdRecordSettings.save(AdMaterialModel(slot, source, bundle, createTime))

    /** Gives the package a launcher activity, so that it counts as installed. */
    fun install(bundle: String) {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(bundle)
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = bundle; name = "$bundle.Main" } }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(intent, info)
    }

    fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The activity is only built, not created, so no lifecycle callback has run.
     */
    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).get()

    /** Records the listener's events by name. */
    class Events : AdEventListener, ArrayList<String>() {
        override fun onError(message: String) { add("error:$message") }
        override fun onSuccess() { add("success") }
        override fun onLoaded(obj: AdObject) { add("loaded") }
        override fun onShow() { add("show") }
        override fun onClose(obj: AdObject) { add("close") }
        override fun onComplete() { add("complete") }
        override fun onSkippedVideo() { add("skipped") }
        override fun onVideoBarClick() { add("click") }
    }

    /**
     * Polls every 10 ms and fails with "timed out" once five seconds pass without the condition
     * holding.
     */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }
}
