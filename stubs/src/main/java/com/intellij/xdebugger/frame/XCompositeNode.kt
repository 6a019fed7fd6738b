// Stand-in for the host debugger's tree node that is told its children, in batches.
package com.intellij.xdebugger.frame

interface XCompositeNode {
  fun addChildren(children: XValueChildrenList, last: Boolean)
}
