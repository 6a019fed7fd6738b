// Stand-in for the Kotlin plugin's name reference: a name in a Kotlin file.
package org.jetbrains.kotlin.psi

import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PlainTreeParser

class KtSimpleNameExpression(text: String) : LeafPsiElement(PlainTreeParser.WORD, text), KtElement {
  fun getReferencedName(): String = text
}
