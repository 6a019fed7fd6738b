// Stand-in for the host platform's console view: a panel over the editor that shows a process's output; the text it
// was given and the hyperlinks its filters found in each line are kept.
package com.intellij.execution.impl

import com.intellij.execution.filters.Filter
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.editor.Editor
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JPanel

open class ConsoleViewImpl(val editor: Editor?) : JPanel(), ConsoleView {
  private val filters = CopyOnWriteArrayList<Filter>()
  private val output = StringBuilder()
  val hyperlinks: MutableList<Filter.Result> = CopyOnWriteArrayList()

  val text: String get() = synchronized(output) { output.toString() }

  /**
   * Kept and filtered at once; the platform's console defers both.
   */
  override fun print(text: String) {
    synchronized(output) {
      output.append(text)
      text.lineSequence().filter { it.isNotEmpty() }.forEach { line ->
        filters.mapNotNullTo(hyperlinks) { it.applyFilter(line, output.length) }
      }
    }
  }

  override fun clear() {
    synchronized(output) {
      output.setLength(0)
      hyperlinks.clear()
    }
  }

  override fun addMessageFilter(filter: Filter) {
    filters.add(filter)
  }
}
