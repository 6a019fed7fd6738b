// Stand-in for the Java plugin's token: a leaf of a Java token type.
package com.intellij.psi.impl.source.tree.java

import com.intellij.psi.PsiJavaToken
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType

class PsiJavaTokenImpl(override val tokenType: IElementType, text: String) : LeafPsiElement(tokenType, text), PsiJavaToken
