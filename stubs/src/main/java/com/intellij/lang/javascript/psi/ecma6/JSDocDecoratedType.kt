// Stand-in for the JavaScript plugin's PSI of a JSDoc type with a decoration (?T, T=, ...T).
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.psi.PsiElement

interface JSDocDecoratedType : PsiElement
