// Stand-in for the Kotlin plugin's named function: `fun name(...)` with a block body or '=' and an expression body.
package org.jetbrains.kotlin.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase

/**
 * In this stub bodyExpression is null for a block body, while in the Kotlin plugin it is then the
 * block.
 */
class KtNamedFunction(vararg children: PsiElementBase) : KtFunction(*children) {
  /** The '=' before an expression body; null for a block body. */
  val equalsToken: PsiElement? get() = children.firstOrNull { it.text == "=" }

  /** The expression after '=': its first element. */
  val bodyExpression: PsiElement? get() = equalsToken?.let { eq -> children.dropWhile { it !== eq }.drop(1).firstOrNull { it.text.isNotBlank() } }
}
