// Stand-in for the host platform's label: a Swing label.
package com.intellij.ui.components

import javax.swing.Icon
import javax.swing.JLabel

open class JBLabel : JLabel {
  constructor(icon: Icon) : super(icon)
  constructor(text: String) : super(text)
  constructor(text: String, icon: Icon?, horizontalAlignment: Int) : super(text, icon, horizontalAlignment)
}
