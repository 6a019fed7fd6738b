// Stand-in for the host platform's PSI builder over a lexer: skips white space, nests the done markers into a tree.
package com.intellij.lang.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.PsiBuilder
import com.intellij.lexer.Lexer
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType

class PsiBuilderImpl(lexer: Lexer, private val text: CharSequence) : PsiBuilder {
  private class Token(var type: IElementType, val start: Int, val end: Int)

  private val tokens = ArrayList<Token>()
  private var current = 0
  private var opened = 0
  private val doneMarkers = ArrayList<MarkerImpl>()

  init {
    lexer.start(text)
    while (true) {
      val type = lexer.tokenType ?: break
      // White space is dropped here, so the built tree has no white-space leaves, unlike the
      // platform's builder, which keeps them; comment tokens are not hidden from the parser
      // either.
      if (type != TokenType.WHITE_SPACE) tokens += Token(type, lexer.tokenStart, lexer.tokenEnd)
      lexer.advance()
    }
  }

  override val tokenType: IElementType? get() = tokens.getOrNull(current)?.type
  override val tokenText: String? get() = tokens.getOrNull(current)?.let { text.substring(it.start, it.end) }
  override fun advanceLexer() { if (current < tokens.size) current++ }
  override fun eof(): Boolean = current >= tokens.size
  override fun lookAhead(steps: Int): IElementType? = tokens.getOrNull(current + steps)?.type
  override fun remapCurrentToken(type: IElementType) { tokens.getOrNull(current)?.type = type }
  override fun mark(): PsiBuilder.Marker = MarkerImpl(current, opened++)

  /** A marker from the token at [start]; [order] tells which of the markers at a token was opened first. */
  private inner class MarkerImpl(val start: Int, val order: Int) : PsiBuilder.Marker {
    var end = -1
    lateinit var type: IElementType
    override fun done(type: IElementType) { this.type = type; end = current; doneMarkers += this }
    override fun drop() {}
    override fun precede(): PsiBuilder.Marker = MarkerImpl(start, order)
  }

  /** The outermost done marker's node; of two markers from the same token, the one opened first holds the other or comes
   *  before it (an empty one done before the other was opened), of a marker and the ones it precedes the one done later. */
  override val treeBuilt: ASTNode
    get() {
      val pending = ArrayDeque(doneMarkers.withIndex().sortedWith(compareBy({ it.value.start }, { it.value.order }, { -it.index })).map { it.value })
      val root = pending.removeFirst()
      return node(root, pending, tokens.getOrNull(root.start)?.start ?: text.length)
    }

  /** [marker]'s node, starting at [emptyStart] where it is empty: an empty node keeps to the token before it, after
   *  which its parent may end, or to its parent's start where it is the parent's first child. */
  private fun node(marker: MarkerImpl, pending: ArrayDeque<MarkerImpl>, emptyStart: Int): TreeElement {
    val children = ArrayList<TreeElement>()
    val start = if (marker.start < marker.end) tokens[marker.start].start else emptyStart
    var i = marker.start
    // an empty marker (an error where something was expected) at the end of a node that is not empty is its last child if done inside it
    while (i < marker.end || i > marker.start && pending.firstOrNull()?.let { it.start == i && it.end == i && doneMarkers.indexOf(it) < doneMarkers.indexOf(marker) } == true) {
      val child = pending.firstOrNull()?.takeIf { it.start == i && it.end <= marker.end }
      if (child != null) {
        pending.removeFirst()
        children += node(child, pending, if (i == marker.start) start else tokens[i - 1].end)
        i = child.end
      }
      else {
        val token = tokens[i++]
        children += TreeElement(token.type, text.substring(token.start, token.end), token.start, emptyList())
      }
    }
    val nodeText = if (marker.start < marker.end) text.substring(start, tokens[marker.end - 1].end) else ""
    return TreeElement(marker.type, nodeText, start, children)
  }
}
