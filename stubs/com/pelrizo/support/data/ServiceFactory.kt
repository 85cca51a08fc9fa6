package com.pelrizo.support.data

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Stand-in for the maker's service factory: Retrofit services at their releaseUrl, with scalar and
 * Gson bodies.
 */
object ServiceFactory {
    /** When set, replaces every service's base URL: how the example and the tests reach a local server. */
    @Volatile
    var baseUrl: String? = null

    private val client = OkHttpClient()

    fun <T> create(service: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(baseUrl ?: service.getAnnotation(BaseUrl::class.java)!!.releaseUrl)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
}
