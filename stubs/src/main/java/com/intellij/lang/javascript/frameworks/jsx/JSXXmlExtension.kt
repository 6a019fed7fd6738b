// Stand-in for the JavaScript plugin's JSX tag helpers: qualified tags `<A.B>` and what a tag's reference gives
// (through a default import, what the module imported exports; through a name, what that name declares).
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.frameworks.jsx.references.JSXNamespaceReference
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag

object JSXXmlExtension {
  @JvmStatic
  fun hasQualifiedName(tag: XmlTag): Boolean = tag.name.contains('.')

  /** The elements a resolved element stands for: for a default import, what the module imported exports by default (for
   *  `export default X`, what `X` declares, and where `X` is imported in turn, what that import stands for); else itself. */
  @JvmStatic
  fun expandElements(element: PsiElement?, includeImplicit: Boolean): Collection<PsiElement> =
    if (element is ES6ImportedBinding) element.findReferencedElements().flatMap {
      (it as? ES6ExportDefaultAssignment)?.let { export ->
        export.namedElement?.let(::listOf) ?: export.expression.let { expression ->
          (expression as? JSReferenceExpression)?.resolve()
            ?.let { declared -> RecursionManager.doPreventingRecursion(element, false) { expandElements(declared, includeImplicit) } } ?: listOfNotNull(expression)
        }
      } ?: listOf(it)
    }
    else listOfNotNull(element)

  /** The reference of the qualifier `A` of `<A.B>`. */
  @JvmStatic
  fun getQualifierReference(tag: XmlTag): JSXNamespaceReference? = tag.references.filterIsInstance<JSXNamespaceReference>().firstOrNull()

  @JvmStatic
  fun getResolveScopeForIndexProcessing(tag: XmlTag, qualified: Boolean): GlobalSearchScope? = GlobalSearchScope.projectScope(tag.project)
}
