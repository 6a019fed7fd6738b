// Stand-in for the JavaScript plugin's reference of `goog.require("a.b")` to the module it names.
package com.intellij.lang.javascript.frameworks.gcl

import com.intellij.psi.PsiPolyVariantReference

abstract class JSGclModuleReference : PsiPolyVariantReference
