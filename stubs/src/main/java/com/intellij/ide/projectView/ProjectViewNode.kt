// Stand-in for the host platform's node of the project view: a tree node over a file or directory.
package com.intellij.ide.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

abstract class ProjectViewNode<T>(project: Project, value: T) : AbstractTreeNode<T>(project, value), Navigatable {
  abstract val virtualFile: VirtualFile?
}
