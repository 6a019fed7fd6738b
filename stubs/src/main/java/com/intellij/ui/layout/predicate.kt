// Stand-in for the host platform's predicate over a state flow: follows [predicate] of its value while [scope] lives.
package com.intellij.ui.layout

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

fun <T> StateFlow<T>.predicate(scope: CoroutineScope, predicate: (T) -> Boolean): ComponentPredicate {
  val flow = this
  val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()
  scope.launch { flow.collect { value -> predicate(value).let { result -> listeners.forEach { it(result) } } } }
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = predicate(flow.value)
    override fun addListener(listener: (Boolean) -> Unit) { listeners.add(listener) }
  }
}
