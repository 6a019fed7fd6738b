// Stand-in for the host platform's set of keyboard shortcuts.
package com.intellij.openapi.actionSystem

import javax.swing.KeyStroke

class ShortcutSet(vararg keyStrokes: KeyStroke) {
  val keyStrokes: List<KeyStroke> = keyStrokes.toList()

  val shortcuts: Array<KeyStroke> get() = keyStrokes.toTypedArray()
}
