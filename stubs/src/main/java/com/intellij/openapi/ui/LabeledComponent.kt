// Stand-in for the host platform's component with a label beside it.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class LabeledComponent<T : JComponent> private constructor(val component: T, text: String, labelConstraint: String) : JPanel(BorderLayout()) {
  init {
    // Ampersands stay as typed; the host turns them into mnemonics.
    add(JLabel(text), labelConstraint)
    add(component, BorderLayout.CENTER)
  }

  companion object {
    @JvmStatic
    fun <T : JComponent> create(component: T, text: String, labelConstraint: String): LabeledComponent<T> = LabeledComponent(component, text, labelConstraint)
  }
}
