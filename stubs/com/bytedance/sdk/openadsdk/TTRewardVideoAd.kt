package com.bytedance.sdk.openadsdk

/**
 * Stand-in for the Pangolin (TT) SDK's reward video ad: a plain holder of what this module reads,
 * its interaction type and the promoted app's details (appName, packageName, appVersion,
 * developer, downloadUrl, scheme, description).
 */
class TTRewardVideoAd(val interactionType: Int, val appInfo: Map<String, String?>)
