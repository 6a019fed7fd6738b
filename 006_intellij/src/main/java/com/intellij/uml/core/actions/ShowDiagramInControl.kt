package com.intellij.uml.core.actions

/** Builds a diagram for a component its caller places: nothing is opened. */
class ShowDiagramInControl : ShowDiagramBase() {
  /**
   * Not a popup; the caller places the component itself.
   */
  override fun isPopup(): Boolean = false
}
