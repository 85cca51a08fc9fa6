package com.pelrizo.support.adp.videocache.adinfo

import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/** The same class under the name the record and cache code use. */
typealias AdBundleTask = TTVideoAdInfo

/**
 * Anything but a TTRewardVideoAd gives no app details and type 0.
 */
class TTVideoAdInfo(ad: Any?, adKey: String) :
    VideoAdInfo("tt", adKey, (ad as? TTRewardVideoAd)?.appInfo, (ad as? TTRewardVideoAd)?.interactionType ?: 0)
