// Stand-in for the JavaScript plugin's type guards: a name used in the statement of `if (typeof name === "type")`
// (after its condition) has the type the guard names.
package com.intellij.lang.javascript.psi.types.guard

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.psi.PsiFile

object JSTypeGuardUtil {
  private val TYPEOF_GUARD = Regex("""^if\s*\(\s*typeof\s+([\w$]+)\s*===?\s*["'](\w+)["']\s*\)""")

  @JvmStatic
  fun getTypeIfAffectedByTypeGuard(reference: JSReferenceExpression): JSType? {
    for (statement in generateSequence(reference.parent) { it.parent }.takeWhile { it !is PsiFile }) {
      val guard = TYPEOF_GUARD.find(statement.text) ?: continue
      if (guard.groupValues[1] != reference.text) continue
      if (reference.textRange.startOffset <= statement.textRange.startOffset + guard.range.last) continue
      return GuardedType(guard.groupValues[2], JSTypeSource(reference, false))
    }
    return null
  }

  private class GuardedType(private val text: String, override val source: JSTypeSource) : JSType {
    override fun getTypeText(): String = text
    override fun withNewSource(source: JSTypeSource): JSType = GuardedType(text, source)
  }
}
