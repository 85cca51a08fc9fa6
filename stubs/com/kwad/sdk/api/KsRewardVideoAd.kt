package com.kwad.sdk.api

/**
 * Stand-in for the Kuaishou SDK's reward video ad: a plain holder of its interaction type and the
 * promoted app's details, keyed as in TTRewardVideoAd.
 */
class KsRewardVideoAd(val interactionType: Int, val appInfo: Map<String, String?>)
