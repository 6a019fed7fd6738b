// Stand-in for the host platform's application-wide store of simple settings: values by name, held in memory.
package com.intellij.ide.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import java.util.concurrent.ConcurrentHashMap

@Service
class PropertiesComponent {
  private val values = ConcurrentHashMap<String, String>()

  fun setValue(name: String, value: Boolean) {
    values[name] = value.toString()
  }

  fun getBoolean(name: String, defaultValue: Boolean): Boolean = values[name]?.toBoolean() ?: defaultValue

  fun getBoolean(name: String): Boolean = getBoolean(name, false)

  fun getValue(name: String): String? = values[name]

  fun getValue(name: String, defaultValue: String): String = values[name] ?: defaultValue

  /** Sets [name] to [value]; null removes it. */
  fun setValue(name: String, value: String?) {
    if (value == null) values.remove(name) else values[name] = value
  }

  companion object {
    @JvmStatic
    fun getInstance(): PropertiesComponent = ApplicationManager.getApplication().getService(PropertiesComponent::class.java)
  }
}
