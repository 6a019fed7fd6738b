// Stand-in for the protocol platform's walk up a tree.
package com.jetbrains.rd.platform.util

object TreeTraverse {
  /** [node], its parent, and so on up to the root. */
  fun <T : Any> pathToRoot(node: T, parent: (T) -> T?): Sequence<T> = generateSequence(node, parent)
}
