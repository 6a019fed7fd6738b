// Stand-in for the host platform's tree traverser: the nodes under a root in the order asked for.
package com.intellij.util.containers

class JBTreeTraverser<T : Any>(private val root: T?, private val children: (T) -> Iterable<T>) {
  fun preOrderDfsTraversal(): JBIterable<T> = JBIterable(sequence {
    val stack = ArrayDeque(listOfNotNull(root))
    while (stack.isNotEmpty()) {
      val node = stack.removeLast()
      yield(node)
      children(node).reversed().forEach { stack.addLast(it) }
    }
  })
}
