// Stand-in for the host platform's listener to changes of advanced settings.
package com.intellij.openapi.options.advanced

import com.intellij.util.messages.Topic

interface AdvancedSettingsChangeListener {
  fun advancedSettingChanged(id: String, oldValue: Any, newValue: Any)

  companion object {
    @JvmField
    val TOPIC = Topic(AdvancedSettingsChangeListener::class.java)
  }
}
