package com.pelrizo.support.adp.model

/**
 * Pre-check of a download task: canCreate 0 forbids creating one; availableType names the ad slots
 * that count.
 */
data class DownloadPreInfo(val availableType: AdSlotConfig?, val canCreate: Int)
