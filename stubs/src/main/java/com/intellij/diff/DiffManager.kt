// Stand-in for the host platform's diff viewer: the two sides in text areas, side by side, lines that differ marked.
package com.intellij.diff

import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.awt.Color
import java.awt.GridLayout
import java.awt.Window
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.text.DefaultHighlighter

class DiffManager private constructor() {
  class DiffRequestPanel {
    val component: JComponent? = JPanel(GridLayout(1, 2))

    fun setRequest(request: SimpleDiffRequest) {
      val panel = component!!
      panel.removeAll()
      val left = request.content1.text.lines()
      val right = request.content2.text.lines()
      // Lines are paired by index, unlike the platform's real diff: one line inserted near the top
      // can mark every line below it on both sides.
      for ((title, lines, other) in listOf(Triple(request.title1, left, right), Triple(request.title2, right, left))) {
        val area = JTextArea(lines.joinToString("\n")).apply { isEditable = false; border = BorderFactory.createTitledBorder(title.orEmpty()) }
        var offset = 0
        lines.forEachIndexed { i, line ->
          if (other.getOrNull(i) != line) area.highlighter.addHighlight(offset, offset + line.length, DefaultHighlighter.DefaultHighlightPainter(Color(0xFFE0B2)))
          offset += line.length + 1
        }
        panel.add(area)
      }
    }
  }

  fun createRequestPanel(project: Project?, parent: Disposable, window: Window?): DiffRequestPanel = DiffRequestPanel()

  companion object {
    private val instance = DiffManager()

    @JvmStatic
    fun getInstance(): DiffManager = instance
  }
}
