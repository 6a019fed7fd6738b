// Stand-in for the host platform's listener of changes of the UI settings.
package com.intellij.ide.ui

import com.intellij.util.messages.Topic

fun interface UISettingsListener {
  fun uiSettingsChanged()

  companion object {
    @JvmField val TOPIC = Topic("UI settings", UISettingsListener::class.java)
  }
}
