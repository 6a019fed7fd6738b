// Stand-in for the host platform's PSI builder: the tokens a parser reads, and the markers it sets into a tree.
package com.intellij.lang

import com.intellij.psi.tree.IElementType

interface PsiBuilder {
  /** The current token's type (white space skipped); null at the end. */
  val tokenType: IElementType?
  val tokenText: String?
  fun advanceLexer()
  fun eof(): Boolean
  /** The type of the token [steps] ahead of the current one. */
  fun lookAhead(steps: Int): IElementType?
  /** Gives the current token [type] instead of the lexer's, `get` of a getter a keyword. */
  fun remapCurrentToken(type: IElementType)
  /** Starts a node at the current token. */
  fun mark(): Marker
  /** The tree of the markers done so far. */
  val treeBuilt: ASTNode

  interface Marker {
    /** Ends the node before the current token, with [type]. */
    fun done(type: IElementType)
    fun drop()
    /** A new marker starting where this one starts, to be done around it. */
    fun precede(): Marker
  }
}
