// Stand-in for the host platform's action presentation: the text and state an action shows.
package com.intellij.openapi.actionSystem

import javax.swing.Icon

class Presentation @JvmOverloads constructor(var text: String? = null) {
  var description: String? = null
  var isEnabled: Boolean = true
  var icon: javax.swing.Icon? = null
  private val clientProperties = java.util.concurrent.ConcurrentHashMap<com.intellij.openapi.util.Key<*>, Any>()

  fun <T : Any> putClientProperty(key: com.intellij.openapi.util.Key<T>, value: T?) {
    if (value == null) clientProperties.remove(key) else clientProperties[key] = value
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getClientProperty(key: com.intellij.openapi.util.Key<T>): T? = clientProperties[key] as T?
  var isVisible: Boolean = true
  var keepPopupOnPerform: KeepPopupOnPerform = KeepPopupOnPerform.IfRequested
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) { isEnabled = value; isVisible = value }

  @JvmName("changeIcon")
  fun setIcon(icon: Icon?) { this.icon = icon }

  @JvmName("enableAndShow")
  fun setEnabledAndVisible(enabled: Boolean) { isEnabledAndVisible = enabled }

  /**
   * Unlike the platform's clone, the icon, client properties and keepPopupOnPerform are not
   * copied.
   */
  fun clone(): Presentation = Presentation(text).also { it.description = description; it.isEnabled = isEnabled; it.isVisible = isVisible }
}
