// Stand-in for the host platform's label of text fragments: a Swing label showing the fragments appended to it.
package com.intellij.ui

import javax.swing.JLabel

class SimpleColoredComponent : JLabel() {
  private val fragments = StringBuilder()

  /** Whether the icon's background is painted. */
  var isIconOpaque: Boolean = false

  fun append(fragment: String): SimpleColoredComponent = also {
    fragments.append(fragment)
    text = fragments.toString()
  }

  /** Appends [fragment]; the label takes the colour of the last coloured fragment. */
  fun append(fragment: String, attributes: SimpleTextAttributes): SimpleColoredComponent = append(fragment).also {
    attributes.fgColor?.let { foreground = it }
  }

  /** The text of all fragments. */
  override fun toString(): String = fragments.toString()
}
