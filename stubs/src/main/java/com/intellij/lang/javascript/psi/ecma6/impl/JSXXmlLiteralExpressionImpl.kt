// Stand-in for the JavaScript plugin's PSI of a JSX element.
package com.intellij.lang.javascript.psi.ecma6.impl

import com.intellij.psi.PsiElement

abstract class JSXXmlLiteralExpressionImpl : PsiElement
