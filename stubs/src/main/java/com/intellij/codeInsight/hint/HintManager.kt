// Stand-in for the host platform's hint manager: the hints shown over editors, hidden all at once.
package com.intellij.codeInsight.hint

import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

class HintManager {
  private val hints = CopyOnWriteArrayList<JComponent>()

  /** Hides every hint shown (this stand-in shows none of its own). */
  fun hideAllHints() {
    hints.forEach { it.isVisible = false }
    hints.clear()
  }

  companion object {
    private val instance = HintManager()
    @JvmStatic fun getInstance(): HintManager = instance
  }
}
