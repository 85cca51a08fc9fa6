package com.pelrizo.support.adp.model

/**
 * A created download task as the caller sees it; the backend fills in reward, state and id.
 */
data class NewTaskInfo(
    var id: String,
    var reward: String,
    var state: String,
    val adName: String,
    val adBundle: String,
    val adIcon: String,
    val adDownloadUrl: String,
    val adDesc: String
)
