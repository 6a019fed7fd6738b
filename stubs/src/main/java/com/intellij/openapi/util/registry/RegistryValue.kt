// Stand-in for the host platform's registry value: the text of a key, read as the type asked for.
package com.intellij.openapi.util.registry

import java.awt.Color

class RegistryValue(private val text: String) {
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<RegistryValueListener>()

  /** Tells [listener] of each change until [parent] is disposed. */
  fun addListener(listener: RegistryValueListener, parent: com.intellij.openapi.Disposable) {
    listeners += listener
    com.intellij.openapi.util.Disposer.register(parent) { listeners -= listener }
  }

  fun asBoolean(): Boolean = text.toBoolean()
  fun asInteger(): Int = text.trim().toInt()

  /** The colour written as "r,g,b" or "#rrggbb"; [defaultValue] for any other text. */
  fun asColor(defaultValue: Color): Color = runCatching {
    if (text.startsWith("#")) Color.decode(text) else text.split(',').map { it.trim().toInt() }.let { (r, g, b) -> Color(r, g, b) }
  }.getOrDefault(defaultValue)
}
