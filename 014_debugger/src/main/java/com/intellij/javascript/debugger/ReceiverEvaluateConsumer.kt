/*
 * Receives the result of evaluating the receiver and shows it under the composite node as a single
 * child variable named "this", backed by the evaluated value.
 */
package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.ObsolescentConsumer
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView

class ReceiverEvaluateConsumer(obsolescent: Obsolescent, private val node: XCompositeNode, private val context: VariableContext
) : ObsolescentConsumer<EvaluateResult>(obsolescent) {
  override fun accept(param: EvaluateResult) {
    // Passing true marks this list as the last one, so the node stops waiting for more children.
    node.addChildren(XValueChildrenList.singleton(VariableView(VariableImpl("this", param.value), context)), true)
  }
}
