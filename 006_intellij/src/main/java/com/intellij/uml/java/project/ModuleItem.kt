package com.intellij.uml.java.project

import com.intellij.icons.AllIcons
import com.intellij.openapi.module.Module
import javax.swing.Icon

/** A node of the modules graph: a module, or a library modules depend on. */
data class ModuleItem(val module: Module?, val libraryName: String?) {
  constructor(module: Module) : this(module, null)

  /**
   * A module gives its name. Otherwise libraryName must not be null, or this throws.
   */
  val name: String get() = module?.name ?: libraryName!!
  val presentableName: String get() = name
  val icon: Icon get() = if (module != null) AllIcons.Nodes.Module else AllIcons.Nodes.PpLib

  override fun toString(): String = name
}
