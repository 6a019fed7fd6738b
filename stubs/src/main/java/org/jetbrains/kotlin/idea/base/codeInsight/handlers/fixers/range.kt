// Stand-in for the Kotlin plugin's shorthand: the text range of an element.
package org.jetbrains.kotlin.idea.base.codeInsight.handlers.fixers

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

val PsiElement.range: TextRange get() = textRange
