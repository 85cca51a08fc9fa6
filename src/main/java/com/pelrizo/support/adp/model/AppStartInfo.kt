/*
 * Declares a type with no properties or methods; it carries no data.
 */
package com.pelrizo.support.adp.model

class AppStartInfo
