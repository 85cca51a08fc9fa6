/*
 * Sends the host's package name to ServerApi.getNoticeStyleText and reads the reply's data as the
 * model FilterConfig. It then hands that to VideoCacheManager.filterSDKCache.
 */
package com.pelrizo.support.adp.config

import com.google.gson.Gson
import com.pelrizo.support.adp.AdSdk
import com.pelrizo.support.adp.e.ServerApi
import com.pelrizo.support.adp.videocache.VideoCacheManager
import com.pelrizo.support.data.ServiceFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.pelrizo.support.adp.model.FilterConfig as SdkFilter

object FilterConfig {
    /**
     * Asks the backend which SDKs to filter and clears their cached ads; a failed call changes
     * nothing.
     */
    fun updateFilterConfig() {
        ServiceFactory.create(ServerApi::class.java)
            .getNoticeStyleText(AdSdk.app.packageName)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    val gson = Gson()
                    // A body that is not a map, or that has no data entry, ends here with the
                    // cache untouched.
                    val data = (response.body() as? Map<*, *>)?.get("data") ?: return
                    // data arrives as an untyped map, so it is turned into a JSON tree and read
                    // again as the typed model.
                    VideoCacheManager.filterSDKCache(gson.fromJson(gson.toJsonTree(data), SdkFilter::class.java))
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {}
            })
    }
}
