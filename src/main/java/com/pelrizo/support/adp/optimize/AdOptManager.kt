package com.pelrizo.support.adp.optimize

/**
 * 86,400 seconds; multiply by 1000 before comparing with millisecond record times.
 */
internal object AdOptManager {
    /** How long, in seconds, an ad record stays usable for a download task: one day by default. */
    @Volatile
    var recordTimeOut: Long = 24 * 60 * 60L
}
