// Stand-in for the JavaScript plugin's resolve of JSX tag names: a name declared or default-imported in the tag's file,
// else the declarations indexed by name.
package com.intellij.lang.javascript.frameworks.jsx.references

import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.resolve.JSClassResolver
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.descendants
import com.intellij.psi.xml.XmlTag

object JSXResolveUtil {
  /** A component's name starts with a capital letter or is qualified; an intrinsic element's doesn't. */
  @JvmStatic
  fun isComponentName(name: String): Boolean = name.firstOrNull()?.isUpperCase() == true || name.contains('.')

  private fun results(tag: XmlTag, qualifiedName: String): Array<ResolveResult> =
    JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(qualifiedName, GlobalSearchScope.projectScope(tag.project))
      .map { element -> object : ResolveResult { override val element: PsiElement get() = element } }.toTypedArray()

  @JvmStatic
  fun resolveTopLevelName(tag: XmlTag, name: String): Array<ResolveResult> {
    val file = tag.containingFile ?: return results(tag, name)
    val local = JSClassResolver.declarations(file).filter { it.first == name }.map { it.second } +
                file.descendants().filter { it is ES6ImportedBinding && it.declaredName == name }
    return if (local.isEmpty()) results(tag, name) else local.map { object : ResolveResult { override val element: PsiElement get() = it } }.toTypedArray()
  }

  @JvmStatic
  fun expandReferenceElements(tag: XmlTag, reference: JSXNamespaceReference): Collection<PsiElement> = listOfNotNull(reference.resolve())

  @JvmStatic
  fun resolveNestedName(tag: XmlTag, localName: String, qualifiers: Collection<PsiElement>, reference: JSXNamespaceReference): Array<ResolveResult> =
    qualifiers.mapNotNull { (it as? JSNamedElement)?.name }.flatMap { results(tag, "$it.$localName").toList() }.toTypedArray()
}
