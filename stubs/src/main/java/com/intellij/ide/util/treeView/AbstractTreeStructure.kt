// Stand-in for the host platform's tree structure: the root element, each element's children and their descriptors.
package com.intellij.ide.util.treeView

abstract class AbstractTreeStructure {
  abstract fun getRootElement(): Any
  abstract fun getChildElements(element: Any): Array<Any>
  abstract fun createDescriptor(element: Any, parentDescriptor: NodeDescriptor<*>?): NodeDescriptor<*>
}
