// Stand-in for the host platform's parameters of a completion request: where it is made.
package com.intellij.codeInsight.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class CompletionParameters(val position: PsiElement, val originalFile: PsiFile, val offset: Int)
