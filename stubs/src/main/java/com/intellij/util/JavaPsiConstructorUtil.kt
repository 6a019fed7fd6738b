// Stand-in for the Java plugin's helper: whether a call is `this(...)` or `super(...)`.
package com.intellij.util

import com.intellij.psi.PsiMethodCallExpression

object JavaPsiConstructorUtil {
  @JvmStatic
  fun isConstructorCall(call: PsiMethodCallExpression): Boolean = call.methodExpression.referenceName.let { it == "this" || it == "super" }
}
