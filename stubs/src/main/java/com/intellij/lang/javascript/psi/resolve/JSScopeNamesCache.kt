// Stand-in for the JavaScript plugin's cache of the names declared in a scope.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.javascript.psi.JSElement

object JSScopeNamesCache {
  /** Adds [element] under [hash]: alone, or into a list with the others of that hash. */
  @JvmStatic
  fun addElementCompact(map: MutableMap<Int, Any>, element: JSElement, hash: Int) {
    when (val old = map[hash]) {
      null -> map[hash] = element
      is MutableList<*> -> @Suppress("UNCHECKED_CAST") (old as MutableList<Any>).add(element)
      else -> map[hash] = mutableListOf(old, element)
    }
  }
}
