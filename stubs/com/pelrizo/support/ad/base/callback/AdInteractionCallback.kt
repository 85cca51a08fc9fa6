package com.pelrizo.support.ad.base.callback

import com.pelrizo.support.ad.base.AdObject

/**
 * Stand-in for the maker's ad framework: the events of a shown ad.
 */
interface AdInteractionCallback {
    fun onVideoBarClick()

    fun onVideoComplete()

    fun onSkippedVideo()

    fun onSuccess()

    fun onError(code: Int, message: String)

    fun onShow()

    fun onClose(ad: AdObject)

    fun onLoaded(ad: AdObject)
}
