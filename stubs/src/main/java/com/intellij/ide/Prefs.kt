// Stand-in for the host platform's machine-wide preferences: values by key, held for the run.
package com.intellij.ide

import java.util.concurrent.ConcurrentHashMap

object Prefs {
  private val values = ConcurrentHashMap<String, String>()

  @JvmStatic fun getBoolean(key: String, defaultValue: Boolean): Boolean = values[key]?.toBoolean() ?: defaultValue
  @JvmStatic fun putBoolean(key: String, value: Boolean) { values[key] = value.toString() }
  @JvmStatic fun remove(key: String) { values.remove(key) }
}
