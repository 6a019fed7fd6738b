// Stand-in for the JavaScript plugin's PSI of an expression.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSExpression : JSElement
