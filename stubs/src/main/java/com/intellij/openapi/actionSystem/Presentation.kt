// Stand-in for the host platform's action presentation: the text and state an action shows.
package com.intellij.openapi.actionSystem

import javax.swing.Icon

class Presentation @JvmOverloads constructor(var text: String? = null) {
  var description: String? = null
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) { isEnabled = value; isVisible = value }

  private var icon: Icon? = null
  private val clientProperties = java.util.concurrent.ConcurrentHashMap<String, Any>()

  fun getIcon(): Icon? = icon
  fun setIcon(icon: Icon?) { this.icon = icon }

  @JvmName("enableAndShow")
  fun setEnabledAndVisible(enabled: Boolean) { isEnabledAndVisible = enabled }

  fun getClientProperty(key: String): Any? = clientProperties[key]
  fun putClientProperty(key: String, value: Any?) { if (value == null) clientProperties.remove(key) else clientProperties[key] = value }

  fun clone(): Presentation = Presentation(text).also { it.description = description; it.isEnabled = isEnabled; it.isVisible = isVisible }
}
