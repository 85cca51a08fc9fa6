/*
 * Wraps a Baidu RewardVideoAd; other objects give no app details and type 0, read back as
 * bdAdType.
 */
package com.pelrizo.support.adp.videocache.adinfo

import com.baidu.mobads.sdk.api.RewardVideoAd

class BaiduVideoAdInfo(ad: Any?, adKey: String) :
    VideoAdInfo("baidu", adKey, (ad as? RewardVideoAd)?.appInfo, (ad as? RewardVideoAd)?.interactionType ?: 0) {
    val bdAdType: Int
        get() = interactionType
}
