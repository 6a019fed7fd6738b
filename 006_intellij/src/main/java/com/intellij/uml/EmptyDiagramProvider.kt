package com.intellij.uml

import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramProvider

/** The provider of a diagram of no known kind: its elements are titled by their text and none is built from. */
class EmptyDiagramProvider : DiagramProvider<Any?>() {
  private val elementManager = object : DiagramElementManager<Any?> {
    override fun getElementTitle(element: Any?): String = element?.toString() ?: ""
    override fun canBeBuiltFrom(element: Any?): Boolean = false
  }

  override fun getID(): String = "EMPTY"

  override fun getElementManager(): DiagramElementManager<Any?> = elementManager
}
