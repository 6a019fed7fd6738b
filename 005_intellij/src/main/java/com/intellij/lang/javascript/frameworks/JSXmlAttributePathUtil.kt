/*
 * Tells whether an element's file sits under one of the extra root directories that web symbols
 * contribute, and exposes those root names and the leaf file names as lists. Each list comes from
 * a web symbols list query of a fixed qualified kind, keeping only the symbol names. Each list is
 * cached on the element and recomputed after any PSI change in the project.
 */
package com.intellij.lang.javascript.frameworks

import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiUtilCore
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory

object JSXmlAttributePathUtil {

  fun isFromRouteDirectory(element: PsiElement): Boolean {
    // An element with no virtual file, such as one in an in-memory file, is never counted as under
    // a route directory.
    val file = PsiUtilCore.getVirtualFile(element) ?: return false
    // A match against any single root is enough, and an empty root list gives false.
    return additionalRoots(element).any { JSLibraryUtil.hasDirectoryInPath(file, it, null) }
  }

  @JvmStatic
  fun additionalRoots(element: PsiElement): List<String> =
    CachedValuesManager.getCachedValue(element) {
      val roots = calculateRoots(element)
      // The cache depends on the project's PSI modification tracker, so any PSI edit anywhere in
      // the project forces a new query.
      CachedValueProvider.Result.create(roots, PsiModificationTracker.getInstance(element.project))
    }

  @JvmStatic
  fun additionalLeafFiles(element: PsiElement): List<String> =
    CachedValuesManager.getCachedValue(element) {
      val roots = calculateLeafs(element)
      CachedValueProvider.Result.create(roots, PsiModificationTracker.getInstance(element.project))
    }

  /**
   * Symbols of these kinds supply only their names, which become the directory and file names
   * returned above.
   */
  private val ROOT_DIRECTORIES_KIND = WebSymbolQualifiedKind("js", "additional-root-directories")
  private val LEAF_FILES_KIND = WebSymbolQualifiedKind("js", "additional-leaf-files")

  private fun calculateRoots(element: PsiElement): List<String> =
    WebSymbolsQueryExecutorFactory.create(element, true)
      .runListSymbolsQuery(ROOT_DIRECTORIES_KIND, true)
      .map { it.name }

  private fun calculateLeafs(element: PsiElement): List<String> =
    WebSymbolsQueryExecutorFactory.create(element, true)
      .runListSymbolsQuery(LEAF_FILES_KIND, true)
      .map { it.name }
}
