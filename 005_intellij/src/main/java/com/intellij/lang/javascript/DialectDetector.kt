/*
 * Maps the extension after the last dot of an element's file name to a dialect, and answers all
 * four is-questions from that one lookup.
 */
package com.intellij.lang.javascript

import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.PsiElement

/** Tells the JavaScript dialect of an element from the name of its file. */
object DialectDetector {
  @JvmField
  val JAVASCRIPT_FILE_TYPES: Set<FileType> = setOf(JavaScriptFileType.INSTANCE)

  /** The dialect of the element's file; null for a file of no JavaScript dialect. */
  @JvmStatic
  fun dialectOfElement(element: PsiElement?): DialectOptionHolder? {
    // A null element, or one with no containing file, yields null here, so every is-check then
    // answers false.
    val name = element?.containingFile?.name ?: return null
    // For example, "a.b.tsx" gives "tsx"; a name with no dot matches no case below and yields
    // null.
    val extension = name.substringAfterLast('.', "")
    return when (extension) {
      "js", "mjs", "cjs" -> DialectOptionHolder(isJavaScript = true, isTypeScript = false, isJSX = false)
      "jsx" -> DialectOptionHolder(isJavaScript = true, isTypeScript = false, isJSX = true)
      "ts", "mts", "cts" -> DialectOptionHolder(isJavaScript = false, isTypeScript = true, isJSX = false)
      "tsx" -> DialectOptionHolder(isJavaScript = false, isTypeScript = true, isJSX = true)
      "as" -> DialectOptionHolder.ECMA_4
      else -> null
    }
  }

  @JvmStatic
  fun isJavaScript(element: PsiElement?): Boolean = dialectOfElement(element)?.isJavaScript == true

  /**
   * True only for .as files: equality is data-class equality, and no other extension maps to all
   * three flags false.
   */
  @JvmStatic
  fun isActionScript(element: PsiElement?): Boolean = dialectOfElement(element) == DialectOptionHolder.ECMA_4

  @JvmStatic
  fun isTypeScript(element: PsiElement?): Boolean = dialectOfElement(element)?.isTypeScript == true

  @JvmStatic
  fun isJSX(element: PsiElement?): Boolean = dialectOfElement(element)?.isJSX == true
}
