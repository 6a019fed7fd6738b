// Stand-in for the host platform's extension that marks elements used though nothing in the code refers to them.
package com.intellij.codeInsight.daemon

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

interface ImplicitUsageProvider {
  fun isImplicitUsage(element: PsiElement): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ImplicitUsageProvider> = ExtensionPointName("com.intellij.implicitUsageProvider")
  }
}
