/*
 * Extracts a bundled learning project archive into a fresh temporary directory, fills the
 * placeholders in its HTML page with the user's current shortcuts and theme, and opens that page
 * in a web preview. openPage starts the work as a coroutine, and doOpenPage runs the steps in a
 * fixed order: clear old extractions, create the directory, unzip, refresh the VFS, apply the
 * template, build the preview URLs under a read action, then show the page on the EDT. A failed
 * step logs a warning or returns quietly, and then no page is opened.
 */
package com.intellij.lang.javascript.projectTemplates

import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.ide.browsers.WebBrowserService
import com.intellij.ide.browsers.actions.WebPreviewFileEditor
import com.intellij.ide.browsers.actions.WebPreviewVirtualFile
import com.intellij.ide.browsers.createOpenInBrowserRequest
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.ide.ui.LafManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.idea.AppMode
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.psi.util.JSPluginPathManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findDocument
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.util.io.ZipUtil
import com.intellij.util.io.delete
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Properties
import kotlin.io.path.listDirectoryEntries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LearnWebstormInitializer {
  fun openPage(project: Project) {
    getScope(project).launch {
      doOpenPage(project)
    }
  }

  internal suspend fun doOpenPage(project: Project) {
    // Dev-server runs and packaged runs keep plugin resources under different roots, so the root
    // passed to the lookup of the zip depends on the mode.
    val resourceRoot =
      if (AppMode.isDevServer())
        "javascript-plugin"
      else
        "JavaScriptLanguage/resources"
    val mappedPluginResource = JSPluginPathManager.getPluginResource(
      LearnWebstormInitializer::class.java,
      "projectTemplates/learnProject/webstorm-learn.zip",
      resourceRoot
    )
    val tempDirectory = FileUtil.getTempDirectory()
    val path = Paths.get(tempDirectory)
    // remove leftovers of previously extracted learn projects
    val listDirectoryEntries = path.listDirectoryEntries("webstorm-learn*")
    // This matches every temp entry whose name starts with webstorm-learn, so it must run before
    // the new directory is created below, or it would delete that directory too.
    listDirectoryEntries.forEach { it.delete(true) }

    // The directory is created on disk and then looked up with refresh enabled so the VFS knows
    // it; a failed lookup yields null.
    val learnProjectDirectory = edtWriteAction {
      VfsUtil.findFile(Files.createTempDirectory("webstorm-learn"), true)
    }
    if (learnProjectDirectory == null) {
      log.warn("Cannot create temp directory")
      return
    }

    // The filter accepts every entry, so the whole archive is unpacked.
    ZipUtil.extract(mappedPluginResource, learnProjectDirectory.toNioPath()) { _, _ -> true }
    // The refresh is synchronous and recursive so that findChild in the next step sees the
    // extracted files.
    VfsUtil.markDirtyAndRefresh(false, true, true, learnProjectDirectory)

    val learnMarkupFile = findLearnMarkupFile(project, learnProjectDirectory)
    if (learnMarkupFile == null) {
      log.warn("Error while templating markup file")
      return
    }

    // A file that cannot produce a browser request gives null URLs, and the method then ends
    // without a warning.
    val urls = readAction {
      val request = learnMarkupFile.createOpenInBrowserRequest(false)
                    ?: return@readAction null
      request.reloadMode = WebBrowserManager.getInstance().webPreviewReloadMode
      WebBrowserService.getInstance().getUrlsToOpen(request, false)
    }
    if (urls == null) return

    // Showing the page is UI work, so it is switched onto the EDT.
    withContext(Dispatchers.EDT) {
      showLearnPage(learnMarkupFile, urls, project)
    }
  }

  private suspend fun findLearnMarkupFile(
    project: Project,
    projectDirectory: VirtualFile,
  ): PsiFile? {
    val documentManager = PsiDocumentManager.getInstance(project)
    // This is null when the page is missing from the archive or has no document.
    val learnMarkupDocument = readAction {
      projectDirectory.findChild("learn-webstorm.html")?.findDocument()
    }
    if (learnMarkupDocument == null) {
      log.warn("Cannot find learn markup document")
      return null
    }

    val attrs = initTemplateProperties()

    // The merged text replaces the document inside a write command, and the commit brings the PSI
    // in line with that text before getPsiFile returns it.
    return writeCommandAction(project, JavaScriptBundle.message("generating.template.processing")) {
      val mergeTemplate = FileTemplateUtil.mergeTemplate(attrs, learnMarkupDocument.text, false)
      learnMarkupDocument.setText(mergeTemplate)
      documentManager.commitDocument(learnMarkupDocument)
      documentManager.getPsiFile(learnMarkupDocument)
    }
  }

  /**
   * Maps each action id to the text of its first active shortcut, or to "no shortcut" when the
   * keymap binds none, and sets IS_DARK to "true" or "false" from the current theme.
   */
  private suspend fun initTemplateProperties(): Properties = blockingContext {
    return@blockingContext Properties().apply {
      actionIds.map {
        val shortcuts = KeymapUtil.getActiveKeymapShortcuts(it).shortcuts
        val shortcut = shortcuts.firstOrNull()?.let { KeymapUtil.getShortcutText(it) } ?: "no shortcut"
        it to shortcut
      }.forEach {
        setProperty(it.first, it.second)
      }
      setProperty("IS_DARK", LafManager.getInstance().currentUIThemeLookAndFeel.isDark.toString())
    }
  }

  internal fun openWebPreviewEditorWithoutTooltip(project: Project, file: WebPreviewVirtualFile) {
    // mark the reload-on-save tooltip as already shown
    PropertiesComponent.getInstance().setValue("got.it.tooltip.web.preview.reload.on.save", "1")
    FileEditorManager.getInstance(project).openFile(file)
      .filterIsInstance<WebPreviewFileEditor>().firstOrNull()
  }
}
