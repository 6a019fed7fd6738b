/*
 * Checks that a ReceiverEvaluateConsumer turns an evaluation result into exactly one child named
 * this, added in a single call marked last, so the node expects no more children.
 */
package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.ValueType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ReceiverEvaluateConsumerTest {
  @Test
  fun `the evaluated receiver is the one last child named this`() {
    val added = mutableListOf<Pair<XValueChildrenList, Boolean>>()
    // Records every addChildren call with its last flag, so the test can check there was exactly
    // one.
    val node = object : XCompositeNode {
      override fun addChildren(children: XValueChildrenList, last: Boolean) {
        added.add(children to last)
      }
    }
    // A context whose view support is just Unit; the test only checks the child the consumer adds.
    val context = object : VariableContext { override val viewSupport: Any = Unit }
    // The obsolescent never reports obsolete, so the result is taken up.
    ReceiverEvaluateConsumer(object : Obsolescent { override val isObsolete = false }, node, context).accept(EvaluateResult(PrimitiveValue(ValueType.OBJECT, "Window")))
    val (children, last) = added.single()
    assertEquals(listOf("this"), (0 until children.size()).map(children::getName))
    assertEquals("Window", (children.getValue(0) as VariableView).variable.value?.valueString)
    assertEquals(true, last)
  }
}
