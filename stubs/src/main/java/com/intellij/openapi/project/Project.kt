// Stand-in for the host platform's project: a folder opened in the IDE, with its own services and message bus.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.UserDataHolder

interface Project : ComponentManager, UserDataHolder {
  val name: String
  val basePath: String?
  val isOpen: Boolean
  val isDefault: Boolean

  /** The project's folder. */
  val baseDir: com.intellij.openapi.vfs.VirtualFile? get() = basePath?.let { com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(it) }

  /** Holds once the project is disposed: the condition for work that must not outlive it. */
  val disposed: java.util.function.BooleanSupplier get() = java.util.function.BooleanSupplier { isDisposed }
}
