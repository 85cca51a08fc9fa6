package com.pelrizo.support.adp.model

/**
 * The backend's reply: code 0 is success, and data is null on any other code.
 */
data class ApiResponse<T>(val code: Int, val data: T?)
