// Stand-in for the JavaScript plugin's ES6 module helpers.
package com.intellij.lang.ecmascript6.resolve

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiElement

object ES6PsiUtil {
  /** Whether the scope is a module embedded in another file (a script of a page); the stand-in's files are standalone. */
  @JvmStatic
  fun isEmbeddedModule(element: PsiElement?): Boolean = element is com.intellij.lang.javascript.psi.JSEmbeddedContent

  /** Whether [element] may carry an export modifier: a declaration at the top of its module. */
  @JvmStatic
  fun isElementCanBeExported(element: PsiElement): Boolean = element.parent is com.intellij.psi.PsiFile

  /** Whether [element] is a file that imports or exports (an ES module). */
  @JvmStatic
  fun isExternalModule(element: PsiElement): Boolean =
    element is com.intellij.psi.PsiFile && Regex("(^|\\n)\\s*(import|export)\\b").containsMatchIn(element.text)

  /** What a re-export names: the elements its references resolve to; [defaults] where they resolve to none. */
  @JvmStatic
  fun expandElements(element: JSElement, defaults: Set<JSElement>): Collection<PsiElement> =
    element.references.mapNotNull { it.resolve() }.ifEmpty { defaults }

  /** The module an element stands in: its file. */
  @JvmStatic
  fun findExternalModule(element: PsiElement): PsiElement? = element.containingFile

  /** The scope an import's names are visible in: its file. */
  @JvmStatic
  fun getExportScope(element: PsiElement): JSElement? = element.containingFile as? JSElement

  /** What an import or export specifier names; the stand-in resolves through the specifier's own references. */
  @JvmStatic
  fun resolveSymbolForSpecifier(specifier: com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier): Array<com.intellij.psi.ResolveResult> =
    specifier.references.mapNotNull { ref -> ref.resolve()?.let { object : com.intellij.psi.ResolveResult { override val element: PsiElement get() = it } } }.toTypedArray()
}
