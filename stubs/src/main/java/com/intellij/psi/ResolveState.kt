// Stand-in for the host platform's state handed along a resolve.
package com.intellij.psi

class ResolveState private constructor() {
  companion object {
    private val INITIAL = ResolveState()

    @JvmStatic
    fun initial(): ResolveState = INITIAL
  }
}
