// Stand-in for the JavaScript plugin's PSI of a function type, `(a: number) => void`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.psi.PsiElement

interface TypeScriptFunctionType : PsiElement
