package com.pelrizo.support.adp.optimize.playback

import com.pelrizo.support.adp.videocache.RewardVideoAdController

/**
 * Keeps the reward-video controller that is playing now, null when none is.
 */
object AppRegistrar {
    /**
     * Volatile so any thread reads the latest controller; change it through setCurrentPlayModel.
     */
    @Volatile
    var playModel: RewardVideoAdController? = null
        private set

    fun setCurrentPlayModel(model: RewardVideoAdController?) {
        playModel = model
    }
}
