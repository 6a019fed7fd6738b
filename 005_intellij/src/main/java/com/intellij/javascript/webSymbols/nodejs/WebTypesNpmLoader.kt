/*
 * Declares file-private string constants: the element names web-types, enabled, package and
 * version, and the attribute names timestamp, name, value and url.
 */
package com.intellij.javascript.webSymbols.nodejs

private const val WEB_TYPES_ELEMENT = "web-types"
private const val ENABLED_ELEMENT = "enabled"
private const val PACKAGE_ELEMENT = "package"
private const val VERSION_ELEMENT = "version"
private const val TIMESTAMP_ATTR = "timestamp"
private const val NAME_ATTR = "name"
private const val VALUE_ATTR = "value"
private const val URL_ATTR = "url"
