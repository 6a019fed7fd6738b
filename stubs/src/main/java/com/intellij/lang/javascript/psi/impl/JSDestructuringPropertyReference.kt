// Stand-in for the JavaScript plugin's reference of a destructuring property to the property it takes.
package com.intellij.lang.javascript.psi.impl

import com.intellij.psi.PsiPolyVariantReference

abstract class JSDestructuringPropertyReference : PsiPolyVariantReference
