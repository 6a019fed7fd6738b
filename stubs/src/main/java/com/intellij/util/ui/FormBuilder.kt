// Stand-in for the host platform's form builder: components one under another in a panel.
package com.intellij.util.ui

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JPanel

class FormBuilder private constructor() {
  val panel: JPanel = JPanel(GridBagLayout())
  private var row = 0

  fun addComponent(component: JComponent): FormBuilder = also {
    panel.add(component, GridBagConstraints().apply {
      gridx = 0; gridy = row++; weightx = 1.0; fill = GridBagConstraints.HORIZONTAL; anchor = GridBagConstraints.WEST
    })
  }

  companion object {
    @JvmStatic
    fun createFormBuilder(): FormBuilder = FormBuilder()
  }
}
