package com.intellij.lang.javascript.highlighting

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.search.JSClassSearch
import com.intellij.lang.javascript.search.JSMembersSearch
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.psi.PsiElement

/** The navigation from a class or member (clicked at its name) to its inheritors, implementations or overrides. */
object JavaScriptLineMarkerProvider {
  /**
   * Anything but a JSClass gives no targets, so nothing opens.
   */
  @JvmField val ourClassInheritorsNavHandler = handler { (it as? JSClass)?.let { c -> JSClassSearch.searchClassInheritors(c, true).findAll() } }
  @JvmField val ourInterfaceImplementationsNavHandler = handler { (it as? JSClass)?.let { c -> JSClassSearch.searchClassInheritors(c, true).findAll() } }
  @JvmField val ourImplementingMembersNavHandler = handler { (it as? JSPsiElementBase)?.let { m -> JSMembersSearch.searchImplementingMembers(m, true).findAll() } }
  @JvmField val ourOverridingMembersNavHandler = handler { (it as? JSPsiElementBase)?.let { m -> JSMembersSearch.searchOverridingMembers(m, true).findAll() } }

  /** The last targets navigated to. */
  @Volatile var lastTargets: List<PsiElement> = emptyList()
    /**
     * Volatile so that a read on another thread sees the latest click's list.
     */
    private set

  /** Opens the file of the first target found for the element whose name was clicked. */
  private fun handler(targets: (PsiElement?) -> Collection<PsiElement>?) = GutterIconNavigationHandler<PsiElement> { _, nameIdentifier ->
    lastTargets = targets(nameIdentifier.parent)?.toList() ?: emptyList()
    // With no target, or one outside a file, nothing opens, though lastTargets is still replaced.
    val file = lastTargets.firstOrNull()?.containingFile ?: return@GutterIconNavigationHandler
    // Only the first target's file opens, with focus; the rest stay in lastTargets.
    FileEditorManager.getInstance(file.project).openFile(file.virtualFile, true)
  }
}
