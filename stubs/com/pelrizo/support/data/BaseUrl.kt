package com.pelrizo.support.data

/**
 * Stand-in for the maker's service annotation: the base URLs of a Retrofit service.
 */
@Target(AnnotationTarget.CLASS)
annotation class BaseUrl(val releaseUrl: String, val testUrl: String)
