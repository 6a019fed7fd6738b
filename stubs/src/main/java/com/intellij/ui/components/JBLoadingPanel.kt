// Stand-in for the host platform's panel that shows "Loading..." over its content until loading stops.
package com.intellij.ui.components

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import java.awt.LayoutManager
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Here parent is ignored and the label sits above the content rather than over it as in the
 * platform.
 */
class JBLoadingPanel(layout: LayoutManager?, parent: Disposable) : JPanel(BorderLayout()) {
  val contentPanel = JPanel(layout)
  private val loadingLabel = JLabel("Loading...", JLabel.CENTER)
  val isLoading: Boolean get() = loadingLabel.parent == this

  init {
    super.add(contentPanel, BorderLayout.CENTER)
  }

  fun startLoading() {
    super.add(loadingLabel, BorderLayout.NORTH)
    revalidate()
  }

  fun stopLoading() {
    remove(loadingLabel)
    revalidate()
  }

  override fun add(comp: java.awt.Component, constraints: Any?) = contentPanel.add(comp, constraints)
}
