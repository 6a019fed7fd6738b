// Stand-in for the host platform's keymap helpers: an action's shortcuts (those set on the registered action) and
// their text.
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ShortcutSet
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

object KeymapUtil {
  @JvmStatic
  fun getActiveKeymapShortcuts(actionId: String?): ShortcutSet = actionId?.let { ActionManager.getInstance().getAction(it) }?.shortcutSet ?: ShortcutSet()

  /** "Ctrl+Shift+A". */
  @JvmStatic
  fun getShortcutText(shortcut: KeyStroke): String =
    listOf(KeyEvent.getModifiersExText(shortcut.modifiers), KeyEvent.getKeyText(shortcut.keyCode)).filter { it.isNotEmpty() }.joinToString("+")
}
