// Stand-in for the Kotlin plugin's function declaration: its text's elements as the parser grouped them.
package org.jetbrains.kotlin.psi

import com.intellij.psi.impl.PsiElementBase

abstract class KtFunction(vararg children: PsiElementBase) : PsiElementBase(*children), KtElement
