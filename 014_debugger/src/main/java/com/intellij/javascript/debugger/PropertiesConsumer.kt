/*
 * A consumer of one object's fetched properties, tied through its obsolescent to the request that
 * fetches them.
 */
package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.XValueNode
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.ObsolescentConsumer
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.values.ObjectValue
import javax.swing.Icon

/** Presents an object by the properties fetched for it. */
class PropertiesConsumer(obsolescent: Obsolescent, private val node: XValueNode, private val value: ObjectValue, private val icon: Icon
) : ObsolescentConsumer<List<Variable>>(obsolescent) {
  /**
   * Passes each fetched list on with the node, value and icon fixed at construction, so one
   * consumer serves a single node.
   */
  override fun accept(properties: List<Variable>) = doSetObjectPresentation(node, properties, value, icon)
}
