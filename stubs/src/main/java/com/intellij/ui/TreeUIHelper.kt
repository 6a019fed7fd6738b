// Stand-in for the host platform's tree helpers: typing a letter selects the next row whose text starts with it.
package com.intellij.ui

import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JTree

class TreeUIHelper private constructor() {
  fun installTreeSpeedSearch(tree: JTree) = tree.addKeyListener(object : KeyAdapter() {
    override fun keyTyped(e: KeyEvent) {
      // Matches single keys only, unlike the platform's prefix search.
      if (!e.keyChar.isLetterOrDigit()) return
      val start = (tree.leadSelectionRow + 1).coerceAtLeast(0)
      val row = (0 until tree.rowCount).map { (start + it) % tree.rowCount }
        .firstOrNull { tree.getPathForRow(it).lastPathComponent.toString().startsWith(e.keyChar, ignoreCase = true) } ?: return
      tree.setSelectionRow(row)
    }
  })

  companion object {
    private val instance = TreeUIHelper()

    @JvmStatic fun getInstance(): TreeUIHelper = instance
  }
}
