// Stand-in for the host platform's advanced settings: the value set, else the declared default; a change is
// published to AdvancedSettingsChangeListener.
package com.intellij.openapi.options.advanced

import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.ConcurrentHashMap

object AdvancedSettings {
  /**
   * Set values live only in this map and are lost on exit, unlike the platform, which saves them
   * with its settings.
   */
  private val values = ConcurrentHashMap<String, String>()

  private fun value(id: String): String = values[id]
    ?: (AdvancedSettingBean.EP_NAME.findByIdOrFromInstance(id) { it.id } ?: throw IllegalArgumentException("Unknown advanced setting: $id")).defaultValue

  @JvmStatic
  fun getBoolean(id: String): Boolean = value(id).toBoolean()

  @JvmStatic
  fun setBoolean(id: String, value: Boolean) {
    val old = getBoolean(id)
    values[id] = value.toString()
    if (old != value) {
      ApplicationManager.getApplication().messageBus.syncPublisher(AdvancedSettingsChangeListener.TOPIC).advancedSettingChanged(id, old, value)
    }
  }

  @JvmStatic
  fun <T : Enum<T>> getEnum(id: String, enumClass: Class<T>): T = java.lang.Enum.valueOf(enumClass, value(id))

  @JvmStatic
  fun <T : Enum<T>> setEnum(id: String, value: T) {
    val old = getEnum(id, value.declaringJavaClass)
    values[id] = value.name
    if (old != value) {
      ApplicationManager.getApplication().messageBus.syncPublisher(AdvancedSettingsChangeListener.TOPIC).advancedSettingChanged(id, old, value)
    }
  }
}
