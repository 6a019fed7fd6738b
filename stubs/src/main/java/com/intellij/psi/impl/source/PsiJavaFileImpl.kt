// Stand-in for the Java plugin's file, parsed plainly: names that declare nothing are references, brackets are Java
// tokens, white space is white space; classes and methods are not told apart.
package com.intellij.psi.impl.source

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.TokenType
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PlainTreeParser
import com.intellij.psi.impl.source.tree.java.PsiJavaTokenImpl
import com.intellij.psi.impl.source.tree.java.PsiReferenceExpressionImpl
import com.intellij.psi.impl.source.tree.java.PsiWhiteSpaceImpl
import com.intellij.psi.util.descendants

/**
 * The text is read by the plain tree parser, not the Java plugin's Java parser, so the tree holds
 * tokens, bracket groups and name references but no classes, methods or statements.
 */
class PsiJavaFileImpl(project: Project, file: VirtualFile, text: String) :
  PsiFileBase(project, file, JavaLanguage.INSTANCE, *java(PlainTreeParser.parse(text)).toTypedArray()), PsiJavaFile {
  /**
   * This takes any PsiClass in the tree, where the Java plugin gives the top-level ones; the plain
   * parse makes none, so this is always empty.
   */
  override val classes: Array<PsiClass> get() = descendants().filterIsInstance<PsiClass>().toList().toTypedArray()

  companion object {
    private val DECLARING = setOf("class", "interface", "enum", "record", "void", "int", "long", "double", "float", "boolean", "char", "byte",
                                  "short", "var")
    private val KEYWORDS = DECLARING + setOf("public", "private", "protected", "static", "final", "abstract", "return", "new", "if", "else",
                                             "for", "while", "do", "try", "catch", "finally", "throw", "throws", "this", "super", "null",
                                             "true", "false", "import", "package", "extends", "implements", "switch", "case", "default")

    private val BRACKETS = mapOf("{" to JavaTokenType.LBRACE, "}" to JavaTokenType.RBRACE, "(" to JavaTokenType.LPARENTH,
                                 ")" to JavaTokenType.RPARENTH, "[" to JavaTokenType.LBRACKET, "]" to JavaTokenType.RBRACKET)

    /** Whether a name after [previous] is declared by it (`int x`, `class A`, `String s`). */
    internal fun isDeclaration(previous: String?) = previous != null && (previous in DECLARING || previous.first().isUpperCase() || previous == ">")

    private fun java(elements: List<PsiElementBase>): List<PsiElementBase> {
      var previous: String? = null
      return elements.map { e ->
        val mapped = when {
          e is LeafPsiElement && e.elementType == TokenType.WHITE_SPACE -> PsiWhiteSpaceImpl(e.text)
          e is LeafPsiElement && e.text in BRACKETS -> PsiJavaTokenImpl(BRACKETS.getValue(e.text), e.text)
          e is LeafPsiElement && e.elementType == PlainTreeParser.WORD && e.text !in KEYWORDS && previous != "." && !isDeclaration(previous) ->
            PsiReferenceExpressionImpl(e.text)
          e !is LeafPsiElement && e.children.isNotEmpty() -> PsiElementBase(*java(e.children.map { it as PsiElementBase }).toTypedArray())
          else -> e
        }
        if (mapped !is PsiWhiteSpaceImpl) previous = e.text.takeIf { e is LeafPsiElement }
        mapped
      }
    }
  }
}
