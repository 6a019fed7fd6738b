// Stand-in for the host platform's project: a folder opened in the IDE, with its own services and message bus.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

interface Project : ComponentManager {
  val name: String
  val basePath: String?
  val isOpen: Boolean
  val isDefault: Boolean
}
