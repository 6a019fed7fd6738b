// Stand-in for the Kotlin plugin's PSI element: an element of a Kotlin file.
package org.jetbrains.kotlin.psi

import com.intellij.psi.PsiElement

interface KtElement : PsiElement
