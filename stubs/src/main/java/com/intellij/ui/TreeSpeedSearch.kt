// Stand-in for the host platform's speed search of a tree: typed letters select the first row whose text starts with them.
package com.intellij.ui

import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JTree
import javax.swing.tree.TreePath

class TreeSpeedSearch private constructor(private val tree: JTree, private val toString: (TreePath) -> String) {
  var prefix: String = ""

  fun search(typed: String): TreePath? {
    prefix = typed
    val match = (0 until tree.rowCount).mapNotNull { tree.getPathForRow(it) }.firstOrNull { toString(it).startsWith(prefix, ignoreCase = true) }
    match?.let { tree.selectionPath = it }
    return match
  }

  companion object {
    @JvmStatic
    fun installOn(tree: JTree, canExpand: Boolean, toString: (TreePath) -> String): TreeSpeedSearch =
      TreeSpeedSearch(tree, toString).also { search ->
        tree.addKeyListener(object : KeyAdapter() {
          override fun keyTyped(e: KeyEvent) {
            if (Character.isLetterOrDigit(e.keyChar)) search.search(search.prefix + e.keyChar) else if (e.keyChar == '\u001b') search.prefix = ""
          }
        })
      }
  }
}
