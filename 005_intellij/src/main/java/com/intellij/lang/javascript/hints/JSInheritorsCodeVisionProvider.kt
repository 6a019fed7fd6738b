/*
 * Shows a code vision hint with the number of inheritors of a JS class, or the number of
 * implementations or overrides of a class member, and navigates to them on click. getHint and
 * getVisionInfo first try a fixed answer for the settings preview sample and only then run real
 * searches. handleClick chooses its navigation handler by the same interface-or-class split that
 * picks the hint text. Clicks are logged with the element's location kind.
 */
package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.codeInsight.hints.codeVision.InheritorsCodeVisionProvider
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.highlighting.JavaScriptLineMarkerProvider
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.lang.javascript.search.JSClassSearch
import com.intellij.lang.javascript.search.JSMembersSearch
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.annotations.Nls
import java.awt.event.MouseEvent

/**
 * Shows the number of inheritors of classes and the number of implementing or overriding members.
 */
internal class JSInheritorsCodeVisionProvider : InheritorsCodeVisionProvider() {
  override fun acceptsFile(file: PsiFile): Boolean {
    return JSCodeVisionLocations.acceptsFile(file)
  }

  override fun acceptsElement(element: PsiElement): Boolean {
    return JSCodeVisionLocations.isImportantLocation(element)
  }

  override fun getHint(element: PsiElement, file: PsiFile): String? {
    return getVisionInfo(element, file)?.text
  }

  override fun getVisionInfo(element: PsiElement, file: PsiFile): CodeVisionProviderBase.CodeVisionInfo? {
    // The preview check runs first, so the settings sample shows a count without running any
    // search.
    return getHintForSettingsPreview(element, file) ?: calculateHint(element)
  }

  private fun calculateHint(element: PsiElement): CodeVisionProviderBase.CodeVisionInfo? {
    if (element is JSClass) {
      val query = JSClassSearch.searchClassInheritors(element, true)
      // The count comes from iterating the whole query, so the cost grows with the number of
      // inheritors.
      val size = query.asIterable().count()
      // A count of zero returns no hint, so classes without inheritors show nothing.
      if (size > 0) {
        val sizeText = JavaScriptBundle.message("code.vision.inheritors.hint", size)
        return CodeVisionProviderBase.CodeVisionInfo(sizeText, size)
      }
    }
    else if (element is JSPsiElementBase) {
      // Members with no containing class get no hint.
      val containingClass = JSUtils.getMemberContainingClass(element) ?: return null
      // Members of an interface count implementations and other members count overrides; for
      // example, an interface method implemented by two classes gives the implementations text
      // with 2.
      val query = if (containingClass.isInterface) {
        JSMembersSearch.searchImplementingMembers(element, true)
      }
      else {
        JSMembersSearch.searchOverridingMembers(element, true)
      }
      val size = query.asIterable().count()
      if (size > 0) {
        val sizeText = if (containingClass.isInterface) {
          JavaScriptBundle.message("code.vision.implementations.hint", size)
        }
        else {
          JavaScriptBundle.message("code.vision.overrides.hint", size)
        }
        return CodeVisionProviderBase.CodeVisionInfo(sizeText, size)
      }
    }

    return null
  }

  @Nls
  private fun getHintForSettingsPreview(element: PsiElement, file: PsiFile): CodeVisionProviderBase.CodeVisionInfo? {
    if (element !is JSClass) return null
    // Only a file without a virtual file, like the in-memory settings sample, can match the
    // preview.
    if (file.virtualFile != null) return null
    if (element.name != "MyButton") return null
    val text = file.text ?: return null
    // Trimming lets leading and trailing whitespace in the sample still match.
    if (text.trim() != "class MyButton { }\nclass AnimatedButton extends MyButton { }") return null

    val sizeText = JavaScriptBundle.message("code.vision.inheritors.hint", 1)
    // The sample has exactly one inheritor, AnimatedButton, so the count is fixed at 1.
    return CodeVisionProviderBase.CodeVisionInfo(sizeText, 1)
  }

  override fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {
    if (element is JSClass) {
      val navigationHandler = if (element.isInterface) JavaScriptLineMarkerProvider.ourInterfaceImplementationsNavHandler
      else JavaScriptLineMarkerProvider.ourClassInheritorsNavHandler
      val nameIdentifier = element.getNameIdentifier()
      if (nameIdentifier != null) {
        navigationHandler.navigate(event, nameIdentifier)
      }
    }
    else if (element is JSPsiElementBase && element is JSNamedElement) {
      val containingClass = JSUtils.getMemberContainingClass(element)
      // As in calculateHint, an interface member gets the implementations handler and any other
      // member gets the overrides handler.
      val navigationHandler = if (containingClass!!.isInterface) JavaScriptLineMarkerProvider.ourImplementingMembersNavHandler
      else JavaScriptLineMarkerProvider.ourOverridingMembersNavHandler
      val nameIdentifier = element.getNameIdentifier()
      if (nameIdentifier != null) {
        navigationHandler.navigate(event, nameIdentifier)
      }
    }
  }

  override fun logClickToFUS(element: PsiElement, hint: String) {
    // Elements with no known location kind are logged as OTHER.
    val locationKind = JSCodeVisionLocations.getLocationKind(element) ?: JSCodeVisionLocationKind.OTHER
    JSCodeVisionUsageCollector.IMPLEMENTATION_CLICKED_EVENT_ID.log(element.project, locationKind)
  }

  /**
   * An empty list sets no order relative to other code vision providers.
   */
  override fun getRelativeOrderings(): List<CodeVisionRelativeOrdering> = emptyList()

  override fun getId(): String = "js.inheritors"
}
