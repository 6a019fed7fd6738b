// Stand-in for the host platform's label of text fragments: a Swing label showing the fragments appended to it.
package com.intellij.ui

import javax.swing.JLabel

class SimpleColoredComponent : JLabel() {
  private val fragments = StringBuilder()

  fun append(fragment: String): SimpleColoredComponent = also {
    fragments.append(fragment)
    text = fragments.toString()
  }

  /** The text of all fragments. */
  override fun toString(): String = fragments.toString()
}
