// Stand-in for the host platform's registry value: read each time it is asked. A value of the form
// "option1|[option2]|option3" names its options, the one in brackets selected.
package com.intellij.openapi.util.registry

import java.awt.Color

class RegistryValue(val key: String) {
  /**
   * Never called here; the platform calls them on each change.
   */
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<RegistryValueListener>()

  /** Tells [listener] of each change until [parent] is disposed. */
  fun addListener(listener: RegistryValueListener, parent: com.intellij.openapi.Disposable) {
    listeners += listener
    com.intellij.openapi.util.Disposer.register(parent) { listeners -= listener }
  }

  fun asString(): String = Registry.stringValue(key).orEmpty()

  fun asBoolean(): Boolean = asString().toBoolean()

  val selectedOption: String?
    get() = asString().split('|').firstOrNull { it.startsWith("[") && it.endsWith("]") }?.removeSurrounding("[", "]")

  fun asInteger(): Int = asString().trim().toInt()

  /** The colour written as "r,g,b" or "#rrggbb"; [defaultValue] for any other text. */
  fun asColor(defaultValue: Color): Color = runCatching {
    asString().let { text -> if (text.startsWith("#")) Color.decode(text) else text.split(',').map { it.trim().toInt() }.let { (r, g, b) -> Color(r, g, b) } }
  }.getOrDefault(defaultValue)
}
