/*
 * Reports whether a PSI element lies in a Next.js project context.
 */
package com.intellij.lang.javascript.frameworks.nextjs

import com.intellij.psi.PsiElement
import com.intellij.webSymbols.context.WebSymbolsContext

fun isNextJsContext(element: PsiElement): Boolean {
  val context = WebSymbolsContext.get("nextjs-project", element)
  // Only "nextjs" or "true" count; any other value, including null, yields false.
  return context == "nextjs" || context == "true"
}
