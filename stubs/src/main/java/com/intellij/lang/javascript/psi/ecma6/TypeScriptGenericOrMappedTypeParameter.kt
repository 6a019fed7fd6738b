// Stand-in for the JavaScript plugin's PSI of a type parameter, declared or mapped.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.psi.PsiElement

interface TypeScriptGenericOrMappedTypeParameter : PsiElement
