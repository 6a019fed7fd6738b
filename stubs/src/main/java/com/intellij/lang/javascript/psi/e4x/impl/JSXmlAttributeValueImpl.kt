// Stand-in for the JavaScript plugin's PSI of an XML attribute value in JavaScript.
package com.intellij.lang.javascript.psi.e4x.impl

import com.intellij.psi.PsiElement

abstract class JSXmlAttributeValueImpl : PsiElement
