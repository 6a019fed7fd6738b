// Stand-in for the host debugger's tree node that is told its children, in batches; obsolete once the tree moved on.
package com.intellij.xdebugger.frame

import org.jetbrains.concurrency.Obsolescent

interface XCompositeNode : Obsolescent {
  fun addChildren(children: XValueChildrenList, last: Boolean)

  override val isObsolete: Boolean get() = false
}
