// Stand-in for the host platform's registry of advanced settings: a key's value from a system property of its name,
// else the default its `registryKey` declaration in a loaded plugin.xml gives, else false.
package com.intellij.openapi.util.registry

import com.intellij.openapi.extensions.ExtensionPointName

object Registry {
  private val KEYS = ExtensionPointName<Any>("com.intellij.registryKey")

  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean = value(key)?.toBoolean() ?: defaultValue

  @JvmStatic
  fun intValue(key: String): Int = value(key)!!.toInt()

  /** The key's text; empty when it has none. */
  @JvmStatic
  fun stringValue(key: String): String = value(key).orEmpty()

  private fun value(key: String): String? =
    System.getProperty(key) ?: KEYS.point.attributeList.firstOrNull { it.first["key"] == key }?.first?.get("defaultValue")

  @JvmStatic
  fun `is`(key: String): Boolean =
    (System.getProperty(key) ?: KEYS.point.attributeList.firstOrNull { it.first["key"] == key }?.first?.get("defaultValue")).toBoolean()
}
