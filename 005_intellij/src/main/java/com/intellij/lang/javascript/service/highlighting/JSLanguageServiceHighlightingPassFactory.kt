/*
 * Picks the service for a file from the project's providers, keeping only those that call the file
 * a highlighting candidate; with none, no pass is made.
 */
package com.intellij.lang.javascript.service.highlighting

import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

/** The highlighting pass of the language service that takes the file, for each editor the daemon highlights. */
class JSLanguageServiceHighlightingPassFactory : TextEditorHighlightingPassFactory {
  override fun createHighlightingPass(file: PsiFile, editor: Editor): JSLanguageServiceHighlightingPass? {
    val virtualFile = file.virtualFile ?: return null
    val providers = JSLanguageServiceProvider.getProviders(file.project).filter { it.isHighlightingCandidate(virtualFile) }
    if (providers.isEmpty()) return null
    // The first provider that returns a service wins. When every provider returns null, the pass
    // is still created, with a null service and the name "language service".
    val service = providers.firstNotNullOfOrNull { it.getService(virtualFile) }
    return JSLanguageServiceHighlightingPass(file.project, service, file, editor, service?.javaClass?.simpleName ?: "language service")
  }
}
