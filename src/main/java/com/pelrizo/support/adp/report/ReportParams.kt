package com.pelrizo.support.adp.report

import android.content.Context

/**
 * Report parameters: build() starts them with the app's bundle, addProperty adds one more.
 */
class ReportParams(private val context: Context) {
    /**
     * A LinkedHashMap keeps insertion order; a repeated key replaces its value in place.
     */
    private val properties = LinkedHashMap<String, String?>()

    fun build(): ReportParams = addProperty("bundle", context.packageName)

    fun addProperty(key: String, value: String?): ReportParams {
        properties[key] = value
        return this
    }
}
