/*
 * Shows a SourceTabManager's script tree in a tree view: the root comes from the manager, only
 * directory infos have children, which are sorted anew on each call, and every descriptor is made
 * against the session's project.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.ide.util.treeView.NodeDescriptor

/** The scripts tree of a debug process: groups first by weight, then folders and files by name. */
class SourcesTreeStructure(private val manager: SourceTabManager) : AbstractTreeStructure() {
  override fun getRootElement(): Any = manager.root

  val rootElement: Any @JvmName("rootElementProperty") get() = getRootElement()

  /**
   * Sort keys in order: a group's weight, else 5; folders before files; then name. A group
   * weighing 3 comes before every folder, and one weighing 7 comes after every file.
   */
  override fun getChildElements(element: Any): Array<Any> =
    (element as? ScriptDirectoryInfo)?.childNameToInfo?.values
      ?.sortedWith(compareBy({ (it as? RootsDirectoryInfo)?.weight ?: 5 }, { it !is ScriptDirectoryInfo }, { it.name }))
      ?.toTypedArray<Any>() ?: emptyArray()

  override fun createDescriptor(element: Any, parentDescriptor: NodeDescriptor<*>?): NodeDescriptor<*> =
    object : NodeDescriptor<Any>(manager.debugProcess.session.project, parentDescriptor) {
      override val element: Any = element
    }
}
