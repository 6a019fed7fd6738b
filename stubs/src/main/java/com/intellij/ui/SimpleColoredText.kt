// Stand-in for the host platform's text of fragments, put on a label of fragments.
package com.intellij.ui

class SimpleColoredText(private val text: String) {
  fun appendToComponent(component: SimpleColoredComponent) {
    component.append(text)
  }

  override fun toString(): String = text
}
