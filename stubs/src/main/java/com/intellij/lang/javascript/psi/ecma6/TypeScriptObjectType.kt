// Stand-in for the JavaScript plugin's PSI of an object type, `{ a: number }`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.psi.PsiElement

interface TypeScriptObjectType : PsiElement
