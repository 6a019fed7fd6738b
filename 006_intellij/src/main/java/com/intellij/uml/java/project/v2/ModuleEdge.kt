package com.intellij.uml.java.project.v2

import com.intellij.openapi.roots.DependencyScope
import com.intellij.uml.java.project.ModuleItem

/** A dependency in the modules graph: [source] depends on [target] in [scope]. */
data class ModuleEdge(val source: ModuleItem, val target: ModuleItem, val connectionType: ModuleConnectionType, val scope: DependencyScope)
