package com.pelrizo.support.adp.model

import com.pelrizo.support.adp.optimize.state.AdState

/**
 * One row of the ad_download_info table, in its column order.
 */
data class RetentionTask(
    val taskId: String,
    val state: AdState,
    val packageName: String?,
    val appName: String?,
    val iconUrl: String?,
    val downloadUrl: String?,
    val sdkPath: String?,
    val manualPath: String?,
    val nextRewardTime: String?,
    val expirationTime: String?,
    val localOpenTime: String?
)
