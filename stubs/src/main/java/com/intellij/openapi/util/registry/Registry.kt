// Stand-in for the host platform's registry of advanced settings: a key's value from a system property of its name,
// else the default its `registryKey` declaration in a loaded plugin.xml gives, else false.
package com.intellij.openapi.util.registry

import com.intellij.openapi.extensions.ExtensionPointName

object Registry {
  private val KEYS = ExtensionPointName<Any>("com.intellij.registryKey")

  /** The key's value; [defaultValue] when neither a system property nor a declaration gives one. */
  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean =
    (System.getProperty(key) ?: KEYS.point.attributeList.firstOrNull { it.first["key"] == key }?.first?.get("defaultValue"))?.toBoolean() ?: defaultValue

  @JvmStatic
  fun `is`(key: String): Boolean =
    (System.getProperty(key) ?: KEYS.point.attributeList.firstOrNull { it.first["key"] == key }?.first?.get("defaultValue")).toBoolean()
}
