// Stand-in for the JavaScript plugin's PSI of one named type in a JSDoc comment.
package com.intellij.lang.javascript.psi.ecma6.impl.jsdoc

import com.intellij.psi.PsiElement

abstract class JSDocSingleTypeImpl : PsiElement
