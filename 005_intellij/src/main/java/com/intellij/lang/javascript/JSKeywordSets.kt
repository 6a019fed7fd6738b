// Stand-in for the JavaScript plugin's sets of keyword and name tokens.
package com.intellij.lang.javascript

import com.intellij.psi.tree.TokenSet

/**
 * Test a name token against this set, because private names have their own token type.
 */
object JSKeywordSets {
  /** The tokens a name may be: an identifier or a private `#name`. */
  @JvmField val IDENTIFIER_NAMES: TokenSet = TokenSet.create(JSTokenTypes.IDENTIFIER, JSTokenTypes.PRIVATE_IDENTIFIER)
}
