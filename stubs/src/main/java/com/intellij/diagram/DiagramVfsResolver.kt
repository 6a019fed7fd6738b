// Stand-in for the host's diagram element names: the qualified name a saved diagram keeps of an element, and back.
package com.intellij.diagram

import com.intellij.openapi.project.Project

interface DiagramVfsResolver<T> {
  fun getQualifiedName(element: T?): String?
  fun resolveElementByFQN(fqn: String, project: Project): T?
}
