/*
 * Wraps a GDT RewardVideoAD; other objects give no app details and type 0, read back as gTAdType.
 */
package com.pelrizo.support.adp.videocache.adinfo

import com.qq.e.ads.rewardvideo.RewardVideoAD

class GdtVideoAdInfo(ad: Any?, adKey: String) :
    VideoAdInfo("gdt", adKey, (ad as? RewardVideoAD)?.appInfo, (ad as? RewardVideoAD)?.interactionType ?: 0) {
    val gTAdType: Int
        get() = interactionType
}
