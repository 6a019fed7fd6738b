/*
 * Runs isNextJsContext on four elements, each given a different "nextjs-project" context value
 * (one of them null) through WebSymbolsContext.set, and prints each value beside the result.
 */
package examples

import com.intellij.lang.javascript.frameworks.nextjs.isNextJsContext
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.context.WebSymbolsContext

/** 015_nextjs: the host sets each element's "nextjs-project" context, then asks isNextJsContext. */
object Part015 {
  private class Element(val name: String) : PsiElement

  @JvmStatic
  fun main(args: Array<String>) {
    val contexts = listOf("nextjs", "true", "react", null)
    for ((i, context) in contexts.withIndex()) {
      // A new element each pass, so each context value is set on an element of its own.
      val element = Element("element$i")
      WebSymbolsContext.set("nextjs-project", element, context)
      println("${element.name}: context=$context -> isNextJsContext=${isNextJsContext(element)}")
    }
  }
}
