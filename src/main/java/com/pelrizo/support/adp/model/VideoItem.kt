package com.pelrizo.support.adp.model

import com.pelrizo.support.adp.videocache.RewardVideoAdController

/**
 * One reward-video cache slot; loadType 1 puts it in the loop list.
 */
data class VideoItem(val adKey: String, val loadType: Int?, val videoCacheModel: RewardVideoAdController)
