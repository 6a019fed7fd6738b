package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.presentation.XValuePresentation

/** A DOM node shown by the description the VM gives ("div#main.page"). */
class NodePresentation(private val description: String) : XValuePresentation() {
  /**
   * Drawn as a plain value, so the VM's description is not quoted like a string.
   */
  override fun renderValue(renderer: XValueTextRenderer) = renderer.renderValue(description)
}
