package com.intellij.llmInstaller.ui

import com.intellij.ui.components.panels.Wrapper
import java.awt.Dimension
import javax.swing.JComponent

/** Wraps [content] in a scroll pane's view, never narrower than [minimumWidth]: below it, the pane scrolls. */
internal class WrapperPatch(content: JComponent, private val minimumWidth: Int) : Wrapper() {
  init {
    setContent(content)
  }

  /**
   * Only the width is raised: content 250 wide with a minimum of 300 reports 300. The height stays
   * the content's.
   */
  override fun getPreferredSize(): Dimension = super.getPreferredSize().let { Dimension(maxOf(it.width, minimumWidth), it.height) }
}
