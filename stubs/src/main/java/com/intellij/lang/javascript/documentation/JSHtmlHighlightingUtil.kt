// Stand-in for the JavaScript plugin's HTML of types and declarations in documentation (the stand-in does not colour).
package com.intellij.lang.javascript.documentation

import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.util.text.Strings
import com.intellij.psi.PsiElement

object JSHtmlHighlightingUtil {
  /** [type]'s text as HTML. */
  @JvmStatic
  fun getTypeWithLinksHtmlHighlighting(type: JSType, context: PsiElement?, isTypeDeclaration: Boolean): CharSequence =
    Strings.escapeXmlEntities(type.getTypeText(JSType.TypeTextFormat.PRESENTABLE))

  /** The declaration [element] as HTML, `name:&#32;type`, under [name]. */
  @JvmStatic
  fun getElementHtmlHighlighting(element: PsiElement, name: String, type: JSType?): CharSequence =
    Strings.escapeXmlEntities(name) + (type?.let { ":&#32;" + getTypeWithLinksHtmlHighlighting(it, element, false) } ?: "")
}
