// Stand-in for the host platform's tree node: a value of a project, its parent node and its children.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project

abstract class AbstractTreeNode<T>(val project: Project, val value: T) {
  private var parentNode: AbstractTreeNode<Any?>? = null

  abstract fun getChildren(): Collection<AbstractTreeNode<*>>

  fun getParent(): AbstractTreeNode<Any?>? = parentNode

  @Suppress("UNCHECKED_CAST")
  fun setParent(parent: AbstractTreeNode<*>?) {
    parentNode = parent as AbstractTreeNode<Any?>?
  }

  override fun toString(): String = value.toString()
}
