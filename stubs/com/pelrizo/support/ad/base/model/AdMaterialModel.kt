package com.pelrizo.support.ad.base.model

/**
 * Stand-in for the maker's ad framework: the record of an app that a shown ad promoted. createTime
 * is in milliseconds, as a String.
 */
data class AdMaterialModel(
    val slotType: String,
    val adSourceType: String?,
    val adBundle: String?,
    val createTime: String,
    val adId: String? = null,
    val adName: String? = null,
    val adIcon: String? = null,
    val adVersion: String? = null,
    val adCompany: String? = null,
    val adDesc: String? = null,
    val adDownloadUrl: String? = null,
    val adFormType: String? = null,
    val savePath: String? = null
)
