package com.pelrizo.support.adp.config

import com.pelrizo.support.adp.AdSdk

/**
 * Each lookup asks the host's provider afresh, so changed params apply at once.
 */
object OnlineConfigManager {
    /** The online param the host app hands in through AdSdk's config; null when absent. */
    fun getOnlineParams(key: String): String? = AdSdk.config?.onlineParams?.invoke(key)
}
