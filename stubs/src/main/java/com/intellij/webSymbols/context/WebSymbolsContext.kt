// Stand-in for the host platform's web-symbols context: the context kinds the host holds for each element.
package com.intellij.webSymbols.context

import com.intellij.psi.PsiElement
import java.util.concurrent.ConcurrentHashMap

object WebSymbolsContext {
  private val contexts = ConcurrentHashMap<Pair<String, PsiElement>, String>()

  /** Sets (or with null clears) the context of [kind] the host holds for [element]. */
  fun set(kind: String, element: PsiElement, name: String?) {
    if (name == null) contexts.remove(kind to element) else contexts[kind to element] = name
  }

  /**
   * Gives only what [set] stored, else null; the platform works the context out itself.
   */
  @JvmStatic
  fun get(kind: String, element: PsiElement): String? = contexts[kind to element]
}
