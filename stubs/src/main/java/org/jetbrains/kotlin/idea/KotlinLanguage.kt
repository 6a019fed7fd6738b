// Stand-in for the Kotlin plugin's language, with its parser: a plain tree where names are name references, `fun`
// declarations are functions, and the '{}' right after a function's '=' is a lambda.
package org.jetbrains.kotlin.idea

import com.intellij.lang.Language
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PlainTreeParser
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtLambdaExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtSimpleNameExpression

class KotlinLanguage private constructor() : Language("kotlin") {
  init {
    PsiFileFactory.PARSERS[this] = { project, file, text -> KtFile(project, file, *kotlin(PlainTreeParser.parse(text)).toTypedArray()) }
  }

  private fun kotlin(elements: List<PsiElementBase>): List<PsiElementBase> {
    val result = ArrayList<PsiElementBase>()
    var i = 0
    while (i < elements.size) {
      val e = elements[i]
      if (e is LeafPsiElement && e.elementType == PlainTreeParser.WORD && e.text == "fun") {
        // The function runs to its block body, or after '=' to the end of the line of its expression.
        var end = i + 1
        while (end < elements.size && elements[end].text != "=" && elements[end].firstChild?.text != "{") end++
        if (end < elements.size && elements[end].text == "=") {
          end++
          while (end < elements.size && !(elements[end] is LeafPsiElement && elements[end].text.contains('\n'))) end++
        }
        else end++
        val parts = listOf(e) + kotlin(elements.subList(i + 1, minOf(end, elements.size)))
        val eq = parts.indexOfFirst { it.text == "=" }
        val body = parts.withIndex().firstOrNull { (j, it) -> eq in 0 until j && it.text.isNotBlank() }
        // Unlike the Kotlin parser, this stub makes a lambda only of a '{}' that opens an
        // expression body, never of a trailing lambda argument.
        val withLambda = parts.mapIndexed { j, it ->
          if (j == body?.index && it.firstChild?.text == "{") KtLambdaExpression(*it.children.map { c -> c as PsiElementBase }.toTypedArray()) else it
        }
        result += KtNamedFunction(*withLambda.toTypedArray())
        i = end
        continue
      }
      result += when {
        e is LeafPsiElement && e.elementType == PlainTreeParser.WORD -> KtSimpleNameExpression(e.text)
        e.children.isNotEmpty() && e !is LeafPsiElement -> PsiElementBase(*kotlin(e.children.map { it as PsiElementBase }).toTypedArray())
        else -> e
      }
      i++
    }
    return result
  }

  companion object {
    @JvmField val INSTANCE = KotlinLanguage()
  }
}
