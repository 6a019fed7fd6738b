// Stand-in for the Kotlin plugin's lambda: a '{}' that is an expression.
package org.jetbrains.kotlin.psi

import com.intellij.psi.impl.PsiElementBase

class KtLambdaExpression(vararg children: PsiElementBase) : PsiElementBase(*children), KtElement
