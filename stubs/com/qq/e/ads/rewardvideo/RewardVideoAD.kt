package com.qq.e.ads.rewardvideo

/**
 * Stand-in for the GDT SDK's reward video ad: a plain holder of its interaction type and the
 * promoted app's details, keyed as in TTRewardVideoAd.
 */
class RewardVideoAD(val interactionType: Int, val appInfo: Map<String, String?>)
