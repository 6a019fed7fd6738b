// Stand-in for the JavaScript plugin's type guards: a name used in the statement of `if (typeof name === "type")`
// (after its condition) has the type the guard names.
package com.intellij.lang.javascript.psi.types.guard

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object JSTypeGuardUtil {
  private val TYPEOF_GUARD = Regex("""^if\s*\(\s*typeof\s+([\w$]+)\s*===?\s*["'](\w+)["']\s*\)""")

  @JvmStatic
  fun getTypeIfAffectedByTypeGuard(reference: JSReferenceExpression): JSType? {
    // Finds the guard by matching the text of enclosing statements, unlike the plugin, which uses
    // control flow analysis.
    for (statement in generateSequence(reference.parent) { it.parent }.takeWhile { it !is PsiFile }) {
      val guard = TYPEOF_GUARD.find(statement.text) ?: continue
      if (guard.groupValues[1] != reference.text) continue
      if (reference.textRange.startOffset <= statement.textRange.startOffset + guard.range.last) continue
      return GuardedType(guard.groupValues[2], JSTypeSource(reference, false))
    }
    return null
  }

  /** [type] or `undefined`; null stays null. */
  @JvmStatic
  fun wrapWithUndefined(type: JSType?, context: PsiElement?): JSType? =
    type?.let { JSCompositeTypeFactory.createUnionType(it.source, listOf(it, JSUndefinedType(it.source))) }

  private class GuardedType(private val text: String, override val source: JSTypeSource) : JSType {
    override fun getTypeText(): String = text
    override fun withNewSource(source: JSTypeSource): JSType = GuardedType(text, source)
  }
}
