package com.intellij.lang.javascript.projectTemplates

import com.intellij.lang.Language
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.concurrency.annotations.RequiresEdt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

internal val log = Logger.getInstance("#com.intellij.lang.javascript.projectTemplates")

/** Whether the project was made with the template's sample code (a playground). */
val IS_PLAYGROUND_PROJECT: Key<Boolean> = Key.create("js.web.project.playground")

/** A web project made from a template archive of the JavaScript plugin (a project generator of the new-project wizard). */
class NewWebProjectTemplate {
  /** The choices of the new-project wizard: the language of the sources, samples or not, a git repository or not. */
  class Settings(val language: Language, val generateSampleCode: Boolean, val initGit: Boolean)

  /** Fills the new project's folder from the template; the work goes on in the background. */
  fun generateProject(project: Project, baseDir: VirtualFile, settings: Settings) = WebProjectTemplateInitializer.initialize(project, baseDir, settings)
}

/** The scope of the work that sets up a new project; it ends with the project. */
@Service(Service.Level.PROJECT)
internal class CreateWebProjectCoroutineContext : Disposable {
  /**
   * SupervisorJob: a failed child cancels neither its siblings nor the scope. Dispatchers.Default
   * keeps the work off the event thread.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /**
   * Work still running when the service is disposed with its project is cancelled.
   */
  override fun dispose() = scope.cancel()

  companion object {
    // One service per project, so every caller of a project gets the same scope.
    fun get(project: Project): CoroutineScope = project.getService(CreateWebProjectCoroutineContext::class.java).scope
  }
}

/** Opens the project's main file in the editor once the template is in place. */
@RequiresEdt
internal fun doInitializeProjectUi(settings: NewWebProjectTemplate.Settings, project: Project,
                                   packageJson: SmartPsiElementPointer<PsiFile>, fileForDisplay: SmartPsiElementPointer<PsiFile>) {
  // The pointer gives no file once the file is gone; then only a warning is logged.
  val file = fileForDisplay.virtualFile ?: return log.warn("The main file of ${settings.language.id} is gone")
  // `true` focuses the opened editor.
  FileEditorManager.getInstance(project).openFile(file, true)
}
