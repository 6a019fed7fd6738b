// Stand-in for the host platform's descriptor of a tree element: what a tree node shows of it.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project

abstract class NodeDescriptor<E>(val project: Project?, val parentDescriptor: NodeDescriptor<*>?) {
  abstract val element: E

  override fun toString(): String = element.toString()
}
