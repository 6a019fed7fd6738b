/*
 * Sets up a newly created web project from a bundled template archive, chosen by language and by
 * whether sample code is wanted. A coroutine launched in the project's creation context extracts
 * the archive into the base directory, fills template properties into package.json, finds the main
 * or index source file, optionally creates a git repository, then passes package.json and that
 * file to the UI step on the EDT. Extraction must come first, since every lookup searches the
 * freshly refreshed tree. PSI files travel between read and write actions as smart pointers rather
 * than as raw elements.
 */
package com.intellij.lang.javascript.projectTemplates

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.idea.AppMode
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.psi.util.JSPluginPathManager
import com.intellij.openapi.GitRepositoryInitializer
import com.intellij.openapi.GitSilentFileAdderProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.readAndWriteAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.util.io.ZipUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WebProjectTemplateInitializer private constructor(project: Project) {
  private val documentManager = PsiDocumentManager.getInstance(project)
  private val psiManager = PsiManager.getInstance(project)

  private fun doInitializeProject(project: Project, baseDir: VirtualFile, settings: NewWebProjectTemplate.Settings) {
    // Stored before the coroutine is launched, so the flag is already set when initialize returns.
    project.putUserData(IS_PLAYGROUND_PROJECT, settings.generateSampleCode)
    CreateWebProjectCoroutineContext.get(project).launch {
      extractTemplate(settings, baseDir)

      // The lookup runs under a read lock and yields a smart pointer, which the write command
      // below resolves again after that lock is released.
      val packageJsonPointer = readAction { findFileByNames(baseDir, "package.json") }
      val packageJson = writeCommandAction(project,
                                           JavaScriptBundle.message("generating.template.processing")) {
        // A null result here means package.json was missing or could not be resolved; the
        // extension logs which case it was.
        packageJsonPointer.updatePackageJson(project)
      }
      if (packageJson == null) {
        log.warn("Cannot find package json in ${baseDir.path}, language: ${settings.language.id}, has samples: ${settings.generateSampleCode}")
        return@launch
      }

      val ext = settings.language.associatedFileType?.defaultExtension

      // Searched after package.json is rewritten; at equal depth main wins over index, but a
      // shallower index file beats a deeper main file.
      val fileForDisplay = readAction { findFileByNames(baseDir, "main.${ext}", "index.${ext}") }
      if (fileForDisplay == null) {
        log.warn("Cannot find main file in ${baseDir.path}, language: ${settings.language.id}, has samples: ${settings.generateSampleCode}")
        return@launch
      }

      if (settings.initGit) {
        initGit(project, baseDir)
      }
      // The UI step runs on the EDT only after extraction, the package.json merge and the optional
      // git setup have finished.
      withContext(Dispatchers.EDT) {
        doInitializeProjectUi(settings, project, packageJson, fileForDisplay)
      }
    }
  }

  /**
   * Each unresolved step logs and returns null instead of throwing, so the caller can treat every
   * failure the same way.
   */
  private fun SmartPsiElementPointer<PsiFile>?.updatePackageJson(project: Project): SmartPsiElementPointer<PsiFile>? {
    val packageJsonPointer = this ?: run {
      log.warn("package.json not found")
      return null
    }

    val packageJson = packageJsonPointer.element ?: run {
      log.warn("Invalid package.json psi pointer: ${packageJsonPointer.virtualFile?.path}")
      return null
    }

    val packageJsonDocument = documentManager.getDocument(packageJson) ?: run {
      log.warn("Cannot find package.json document: ${packageJsonPointer.virtualFile?.path}")
      return null
    }

    val properties = FileTemplateManager.getInstance(project).defaultProperties
    val mergedContent = FileTemplateUtil.mergeTemplate(properties, packageJsonDocument.text, false)
    packageJsonDocument.setText(mergedContent)
    // Committing makes the PSI match the merged text before a fresh pointer is taken from it.
    documentManager.commitDocument(packageJsonDocument)
    return documentManager.getPsiFile(packageJsonDocument)?.createSmartPointer()
  }

  private fun findFileByNames(baseDir: VirtualFile, vararg names: String): SmartPsiElementPointer<PsiFile>? {
    var result: SmartPsiElementPointer<PsiFile>? = null
    var best: VirtualFile? = null
    // Depth is the number of '/' in the path: for example, /p/package.json (two) beats
    // /p/node_modules/x/package.json (four).
    val order = compareBy<VirtualFile>({ it.path.count { c -> c == '/' } }, { names.indexOf(it.name) })
    // Only files whose name equals one of the names match; the match closest to baseDir wins, and
    // at equal depth the earlier name in the list wins.
    VfsUtilCore.processFilesRecursively(baseDir) { file ->
      if (file.name in names && best?.let { order.compare(file, it) < 0 } != false) {
        best = file
        result = psiManager.findFile(file)?.createSmartPointer()
      }
      // Returning true keeps the traversal going across the whole tree.
      true
    }
    return result
  }

  private suspend fun extractTemplate(settings: NewWebProjectTemplate.Settings, baseDir: VirtualFile) {
    readAndWriteAction {
      val templatePath = "projectTemplates/${settings.language.id}"
      // For example, with samples on this reads projectTemplates/<language id>/with_samples.zip.
      val templateArchive = "${if (settings.generateSampleCode) "with_samples" else "no_samples"}.zip"
      val file = JSPluginPathManager.getPluginResource(
        TypeScriptUtil::class.java, "$templatePath/$templateArchive",
        if (AppMode.isDevServer()) "javascript-plugin" else "JavaScriptLanguage/resources")
      writeAction {
        // The filter accepts every entry; the synchronous recursive refresh lets the VFS see the
        // extracted files before they are searched.
        ZipUtil.extract(file, baseDir.toNioPath()) { _, _ -> true }
        VfsUtil.markDirtyAndRefresh(false, true, true, baseDir)
      }
    }
  }

  /**
   * The git calls are blocking, so they run inside blockingContext; if no initializer is
   * available, baseDir is still marked for adding.
   */
  private suspend fun initGit(project: Project, baseDir: VirtualFile) = blockingContext {
    GitRepositoryInitializer.getInstance()?.initRepository(project, baseDir)
    val fileAdder = GitSilentFileAdderProvider.create(project)
    fileAdder.markFileForAdding(baseDir)
    fileAdder.finish()
  }

  companion object {
    fun initialize(project: Project,
                   baseDir: VirtualFile,
                   settings: NewWebProjectTemplate.Settings) {
      // A new instance is made per call, and the call returns as soon as the coroutine is
      // launched, not when setup is done.
      WebProjectTemplateInitializer(project).doInitializeProject(project, baseDir, settings)
    }
  }
}
