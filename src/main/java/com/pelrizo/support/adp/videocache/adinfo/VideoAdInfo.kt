/*
 * Each network subclass passes in its source tag, the ad key, the raw ad's appInfo map and its
 * interaction type. getAdBundle and getAdScheme read that map. rewardReport turns it into an
 * AdReportInfo and uploads that through ServerApi.uploadAdReport.
 */
package com.pelrizo.support.adp.videocache.adinfo

import com.pelrizo.support.adp.AdSdk
import com.pelrizo.support.adp.e.ServerApi
import com.pelrizo.support.adp.model.AdReportInfo
import com.pelrizo.support.data.ServiceFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * What a raw reward-video ad of one network promotes, read from its app details, and the event
 * report built from them.
 */
abstract class VideoAdInfo(
    private val source: String,
    private val adKey: String,
    private val appInfo: Map<String, String?>?,
    protected val interactionType: Int
) {
    /** The promoted app's package, else [default], else "". */
    fun getAdBundle(default: String?): String = appInfo?.get("packageName") ?: default ?: ""

    /**
     * Null when the ad has no app details or the details lack a scheme.
     */
    fun getAdScheme(): String? = appInfo?.get("scheme")

    fun rewardReport(action: String, uuid: String?, adId: String?) {
        // Missing details become an empty map, so every app field in the report is null.
        val app = appInfo.orEmpty()
        // Fields are positional: the type is always "reward_video", bundle is the host's package
        // and the display type is interactionType as text.
        val info = AdReportInfo(
            adKey, source, null, action, "reward_video", AdSdk.app.packageName,
            interactionType.toString(), app["description"], null, app["scheme"], app["downloadUrl"],
            null, app["appName"], app["packageName"], app["appVersion"], app["developer"], uuid,
            System.currentTimeMillis().toString()
        )
        ServiceFactory.create(ServerApi::class.java).uploadAdReport(
            info.adKey, adId, info.source, info.siteSet, info.reportAction, info.type, info.bundle,
            info.adDisplayType.toInt(), info.descAd, info.material, info.scheme, info.downloadUrl,
            info.h5Local, info.adAppName, info.adAppBundle, info.adAppVersion, info.adAppCompany,
            info.uuid
        ).enqueue(object : Callback<String> {
            // The reply and any failure are both ignored, so nothing is retried.
            override fun onResponse(call: Call<String>, response: Response<String>) {}

            override fun onFailure(call: Call<String>, t: Throwable) {}
        })
    }
}
