/*
 * A class with no properties or methods, so instances carry nothing.
 */
package com.pelrizo.support.adp.model

class CommonResult
