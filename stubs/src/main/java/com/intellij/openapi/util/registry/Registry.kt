// Stand-in for the host platform's registry of advanced settings: a key's value from a system property of its name,
// else the default its `registryKey` declaration in a loaded plugin.xml gives, else empty (false).
package com.intellij.openapi.util.registry

import com.intellij.openapi.extensions.ExtensionPointName

object Registry {
  private val KEYS = ExtensionPointName<Any>("com.intellij.registryKey")

  /** The key's value; [defaultValue] when neither a system property nor a declaration gives one. */
  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean =
    (System.getProperty(key) ?: KEYS.point.attributeList.firstOrNull { it.first["key"] == key }?.first?.get("defaultValue"))?.toBoolean() ?: defaultValue

  @JvmStatic
  fun intValue(key: String): Int = value(key)!!.toInt()

  private fun value(key: String): String? =
    System.getProperty(key) ?: KEYS.point.attributeList.firstOrNull { it.first["key"] == key }?.first?.get("defaultValue")

  /**
   * An undeclared key gives false here; the platform throws MissingResourceException for it.
   */
  @JvmStatic
  fun `is`(key: String): Boolean =
    (System.getProperty(key) ?: KEYS.point.attributeList.firstOrNull { it.first["key"] == key }?.first?.get("defaultValue")).toBoolean()

  /** A number key's value as above, else [defaultValue]; kept within [minValue]..[maxValue]. */
  @JvmStatic
  @JvmOverloads
  fun intValue(key: String, defaultValue: Int, minValue: Int = Int.MIN_VALUE, maxValue: Int = Int.MAX_VALUE): Int =
    ((System.getProperty(key) ?: KEYS.point.attributeList.firstOrNull { it.first["key"] == key }?.first?.get("defaultValue"))?.toIntOrNull() ?: defaultValue)
      .coerceIn(minValue, maxValue)

  @JvmStatic
  fun doubleValue(key: String): Double = value(key)!!.toDouble()

  @JvmStatic
  fun stringValue(key: String): String =
    System.getProperty(key) ?: KEYS.point.attributeList.firstOrNull { it.first["key"] == key }?.first?.get("defaultValue") ?: ""

  @JvmStatic
  fun get(key: String): RegistryValue = RegistryValue(key)
}
