// Stand-in for the host platform's Swing tree.
package com.intellij.ui.treeStructure

import javax.swing.JTree

open class Tree : JTree() {
  @set:JvmName("putDragEnabled")
  var isDragEnabled: Boolean
    get() = dragEnabled
    set(value) {
      dragEnabled = value
    }
}
