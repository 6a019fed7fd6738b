// Stand-in for the JavaScript plugin's extension that tells what JSX tags mean (React and the like), registered as
// `JavaScript.jsxImplementation`.
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.javascript.config.JSXNamespaceInfo
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.xml.XmlTag

interface JSXImplementation {
  fun resolveTagOrComponent(context: XmlTag): Array<ResolveResult>
  fun resolveComponent(context: XmlTag): JSXComponent
  /** The element that stands for [localOrImported] as a component. */
  fun getContext(localOrImported: PsiElement): PsiElement
  fun getLibraries(): Set<VirtualFile>
  fun resolveCall(result: JSCallExpression): Collection<PsiElement>
  fun isApplicable(psiElement: PsiElement): Boolean
  fun getJsxChildInstance(scopeElement: PsiElement, name: String): JSType
  fun calcNamespaceInfo(context: PsiElement): JSXNamespaceInfo
  fun isNamespaceImportRequired(context: PsiElement): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<JSXImplementation> = ExtensionPointName("JavaScript.jsxImplementation")

    /** The first registered implementation applicable at [element]. */
    @JvmStatic
    fun forElement(element: PsiElement): JSXImplementation? = EP_NAME.extensionList.firstOrNull { it.isApplicable(element) }

    @JvmStatic
    fun getContextElement(element: PsiElement): PsiElement = forElement(element)?.getContext(element) ?: element
  }
}
