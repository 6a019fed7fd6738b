// Stand-in for the JavaScript plugin's reference of a string literal to what its text names.
package com.intellij.lang.javascript.psi.impl

import com.intellij.psi.PsiPolyVariantReference

abstract class JSLiteralTextReference : PsiPolyVariantReference
