/*
 * Wraps a KsRewardVideoAd; other objects give no app details and type 0, read back as kSAdType.
 */
package com.pelrizo.support.adp.videocache.adinfo

import com.kwad.sdk.api.KsRewardVideoAd

class KsVideoAdInfo(ad: Any?, adKey: String) :
    VideoAdInfo("ks", adKey, (ad as? KsRewardVideoAd)?.appInfo, (ad as? KsRewardVideoAd)?.interactionType ?: 0) {
    val kSAdType: Int
        get() = interactionType
}
