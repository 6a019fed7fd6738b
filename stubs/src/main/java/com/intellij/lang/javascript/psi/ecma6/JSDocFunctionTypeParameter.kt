// Stand-in for the JavaScript plugin's PSI of a parameter of a JSDoc function type.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.psi.PsiElement

interface JSDocFunctionTypeParameter : PsiElement
