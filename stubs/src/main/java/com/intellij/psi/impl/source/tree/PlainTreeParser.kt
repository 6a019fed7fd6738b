// Stand-in for the language plugins' parsers, shared by the plain language stand-ins: a text read as words, strings,
// numbers and marks, each bracket pair a node of its own; an unmatched bracket is an error element.
package com.intellij.psi.impl.source.tree

import com.intellij.psi.PsiErrorElement
import com.intellij.psi.TokenType
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.tree.IElementType

object PlainTreeParser {
  @JvmField val WORD = IElementType("WORD")
  @JvmField val NUMBER = IElementType("NUMBER")
  @JvmField val STRING = IElementType("STRING")
  @JvmField val MARK = IElementType("MARK")
  private val PAIRS = mapOf('(' to ')', '[' to ']', '{' to '}')

  /** The tokens of [text]; [wordChars] are the marks that a language lets stand in its names (as '$' or '-'). */
  fun tokens(text: String, wordChars: String = "_"): List<LeafPsiElement> {
    val result = ArrayList<LeafPsiElement>()
    var i = 0
    while (i < text.length) {
      val c = text[i]
      val (type, end) = when {
        c.isWhitespace() -> TokenType.WHITE_SPACE to run(text, i) { it.isWhitespace() }
        c.isDigit() -> NUMBER to run(text, i) { it.isLetterOrDigit() || it == '.' }
        c.isLetter() || c in wordChars -> WORD to run(text, i) { it.isLetterOrDigit() || it in wordChars }
        // An unclosed quote runs to the end of the text.
        c == '"' || c == '\'' -> STRING to (text.indexOf(c, i + 1).takeIf { it > 0 } ?: (text.length - 1)) + 1
        else -> MARK to i + 1
      }
      result += LeafPsiElement(type, text.substring(i, end))
      i = end
    }
    return result
  }

  private inline fun run(text: String, from: Int, part: (Char) -> Boolean): Int {
    var end = from + 1
    while (end < text.length && part(text[end])) end++
    return end
  }

  /** The top elements of the tree of [text]: tokens, and a node for each bracket pair with what it holds; [unexpected] tells
   *  what is wrong with a closing bracket that closes nothing. */
  fun parse(text: String, wordChars: String = "_", unexpected: (Char) -> String = { "Unexpected '$it'" }): List<PsiElementBase> {
    val levels = ArrayDeque<MutableList<PsiElementBase>>().apply { addLast(ArrayList()) }
    for (token in tokens(text, wordChars)) {
      val mark = token.text.singleOrNull().takeIf { token.elementType == MARK }
      when {
        mark in PAIRS -> levels.addLast(mutableListOf(token))
        mark != null && mark in PAIRS.values ->
          if (levels.size > 1 && PAIRS[levels.last().first().text.single()] == mark) {
            val group = levels.removeLast().apply { add(token) }
            levels.last() += PsiElementBase(*group.toTypedArray())
          }
          else levels.last() += PsiErrorElement(unexpected(mark), token.text)
        else -> levels.last() += token
      }
    }
    while (levels.size > 1) {
      val group = levels.removeLast()
      // Brackets still open at the end get an error and close where the text ends.
      group += PsiErrorElement("'${PAIRS[group.first().text.single()]}' expected")
      levels.last() += PsiElementBase(*group.toTypedArray())
    }
    return levels.single()
  }
}
