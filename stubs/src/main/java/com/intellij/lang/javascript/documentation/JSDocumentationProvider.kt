// Stand-in for the JavaScript plugin's documentation provider: a declaration's documentation is its definition, the
// text before its body.
package com.intellij.lang.javascript.documentation

import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.openapi.util.text.Strings
import com.intellij.psi.PsiElement

class JSDocumentationProvider : DocumentationProvider {
  /** The definition of the declaration [element] is or names, `function area()`, as HTML; null for anything else. */
  override fun generateDoc(element: PsiElement, originalElement: PsiElement?): String? {
    val declaration = element as? JSNamedElement ?: (element.parent as? JSNamedElement)?.takeIf { it.nameIdentifier == element } ?: return null
    val definition = Strings.escapeXmlEntities(declaration.text.substringBefore('{').trim())
    return "<div class='definition'><pre>$definition</pre></div>"
  }
}
