/*
 * Checks that isNextJsContext is true only when the nextjs-project context is "nextjs" or "true".
 * Any other value, including empty or null, gives false.
 */
package com.intellij.lang.javascript.frameworks.nextjs

import com.intellij.psi.PsiElement
import com.intellij.webSymbols.context.WebSymbolsContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UtilTest {
  private class Element : PsiElement

  @Test
  fun nextJsContextIsNextjsOrTrueOnly() {
    val answers = listOf("nextjs", "true", "vue", "", null).map { context ->
      val element = Element()
      WebSymbolsContext.set("nextjs-project", element, context)
      isNextJsContext(element)
    }
    assertEquals(listOf(true, true, false, false, false), answers)
  }
}
