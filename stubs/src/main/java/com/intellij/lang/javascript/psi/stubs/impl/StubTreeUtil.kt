// Stand-in for the JavaScript plugin's helpers over stub trees.
package com.intellij.lang.javascript.psi.stubs.impl

import com.intellij.psi.stubs.StubElement
import com.intellij.psi.tree.TokenSet
import java.util.function.Predicate

object StubTreeUtil {
  private fun siblings(stub: StubElement<*>): List<StubElement<*>> = stub.parentStub?.childrenStubs ?: emptyList()

  @JvmStatic fun getNextSibling(stub: StubElement<*>): StubElement<*>? = siblings(stub).let { it.getOrNull(it.indexOf(stub) + 1) }
  @JvmStatic fun getPrevSibling(stub: StubElement<*>): StubElement<*>? = siblings(stub).let { l -> l.indexOf(stub).let { if (it > 0) l[it - 1] else null } }

  @JvmStatic fun findDirectChild(stub: StubElement<*>, condition: Predicate<StubElement<*>>): StubElement<*>? = stub.childrenStubs.firstOrNull { condition.test(it) }

  /** The first child (or descendant, when [deep]) of a type in [types]. */
  @JvmStatic fun findChildStubByType(stub: StubElement<*>, types: TokenSet, deep: Boolean): StubElement<*>? {
    for (child in stub.childrenStubs) {
      if (types.contains(child.stubType)) return child
      if (deep) findChildStubByType(child, types, true)?.let { return it }
    }
    return null
  }
}
