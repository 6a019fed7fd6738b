// Stand-in for the Java plugin's white space between tokens.
package com.intellij.psi.impl.source.tree.java

import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.LeafPsiElement

class PsiWhiteSpaceImpl(text: String) : LeafPsiElement(TokenType.WHITE_SPACE, text), PsiWhiteSpace
