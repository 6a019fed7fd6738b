package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList

/** `this` could not be evaluated: the node gets no "this" child and is done. */
class ReceiverEvaluateError(private val node: XCompositeNode) : (Throwable) -> Unit {
  /**
   * An empty list with last set to true ends the node's loading, so the node stops waiting for
   * children.
   */
  override fun invoke(error: Throwable) = node.addChildren(XValueChildrenList(), true)
}
