// Stand-in for the JavaScript plugin's PSI of a qualified name in a TypeScript type or namespace, `A.B`.
package com.intellij.lang.typescript.psi

import com.intellij.psi.PsiElement

interface TypeScriptEntityName : PsiElement
