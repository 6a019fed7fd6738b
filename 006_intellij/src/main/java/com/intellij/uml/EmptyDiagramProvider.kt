package com.intellij.uml

import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.project.Project

/**
 * The provider of a diagram of no known kind: its elements are titled and named by their text, none is built from
 * and none is found by its name.
 */
class EmptyDiagramProvider : DiagramProvider<Any?>() {
  private val elementManager = object : DiagramElementManager<Any?> {
    override fun getElementTitle(element: Any?): String = element?.toString() ?: ""
    override fun canBeBuiltFrom(element: Any?): Boolean = false
  }

  private val vfsResolver = object : DiagramVfsResolver<Any?> {
    override fun getQualifiedName(element: Any?): String? = element?.toString()
    override fun resolveElementByFQN(fqn: String, project: Project): Any? = null
  }

  override fun getID(): String = "EMPTY"

  override fun getVfsResolver(): DiagramVfsResolver<Any?> = vfsResolver

  override fun getElementManager(): DiagramElementManager<Any?> = elementManager
}
