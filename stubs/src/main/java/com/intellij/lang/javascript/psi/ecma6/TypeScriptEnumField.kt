// Stand-in for the JavaScript plugin's PSI of a member of an enum.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.psi.PsiElement

interface TypeScriptEnumField : PsiElement
