// Stand-in for the JavaScript plugin's PSI of a function type in a JSDoc comment.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.psi.PsiElement

interface JSDocFunctionType : PsiElement
