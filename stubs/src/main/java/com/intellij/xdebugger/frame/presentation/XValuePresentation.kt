// Stand-in for the host debugger's presentation of a value: it renders its text through a renderer.
package com.intellij.xdebugger.frame.presentation

abstract class XValuePresentation {
  abstract fun renderValue(renderer: XValueTextRenderer)

  fun interface XValueTextRenderer {
    fun renderValue(value: String)
  }
}
