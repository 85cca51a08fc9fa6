/*
 * Holds one task's reward, status and numeric id, compared by value.
 */
package com.pelrizo.support.adp.model

data class DownloadTask(val reward: Int, val status: Int, val taskId: Long)
