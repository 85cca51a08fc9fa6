package com.baidu.mobads.sdk.api

/**
 * Stand-in for the Baidu SDK's reward video ad: a plain holder of its interaction type and the
 * promoted app's details, keyed as in TTRewardVideoAd.
 */
class RewardVideoAd(val interactionType: Int, val appInfo: Map<String, String?>)
