package com.intellij.lang.javascript.projectTemplates

import com.intellij.ide.browsers.actions.WebPreviewVirtualFile
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.Url
import com.intellij.util.concurrency.annotations.RequiresEdt
import kotlinx.coroutines.CoroutineScope

/** The actions whose shortcuts the learn page shows; its template names each by its id. */
internal val actionIds = listOf("SearchEverywhere", "GotoAction", "GotoFile", "ShowIntentionActions", "ReformatCode")

/** The learn page is opened in the background work of the project, as a new project's setup is. */
internal fun getScope(project: Project): CoroutineScope = CreateWebProjectCoroutineContext.get(project)

/** Shows the learn page at its first URL in a web preview tab. */
@RequiresEdt
internal fun showLearnPage(learnMarkupFile: PsiFile, urls: Collection<Url>, project: Project) {
  // With no URL only a warning is logged and no page opens; only the first of several URLs is
  // used.
  val url = urls.firstOrNull() ?: return log.warn("No URL for ${learnMarkupFile.name}")
  LearnWebstormInitializer.openWebPreviewEditorWithoutTooltip(project, WebPreviewVirtualFile(learnMarkupFile.virtualFile, url))
}
