// Stand-in for the host platform's set of node types.
package com.intellij.psi.tree

/**
 * types is a set here; the platform's getTypes gives an array.
 */
class TokenSet private constructor(val types: Set<IElementType>) {
  fun contains(type: IElementType?): Boolean = type != null && type in types

  companion object {
    @JvmField val EMPTY = TokenSet(emptySet())
    @JvmStatic fun <T : IElementType> create(vararg types: T?): TokenSet = TokenSet(types.filterNotNull().toSet())
    @JvmStatic fun orSet(vararg sets: TokenSet): TokenSet = TokenSet(sets.flatMap { it.types }.toSet())
  }
}
