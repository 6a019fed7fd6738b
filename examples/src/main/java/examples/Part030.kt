/*
 * Creates empty stylesheet files in a temporary tree and opens the app folder as a project. It
 * adds a Sass extension that names a vendor styles root, and then prints, for each file and each
 * registered file-reference helper, whether the helper claims the file and which folders it
 * resolves references from. The extension is unregistered, the project closed and the tree deleted
 * at the end.
 */
package examples

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import org.jetbrains.plugins.sass.extensions.SassExtension
import java.nio.file.Files
import java.nio.file.Path

/** 030_extensions: the host asks its file-reference helpers where references in stylesheets resolve from. */
object Part030 {
  /** Another plugin's Sass extension: a module's "vendor/styles" folder is a stylesheet root. */
  class VendorStyles : SassExtension() {
    /**
     * The root is found from the project's base path, not from the module's own roots; if that
     * folder does not exist, the list is empty.
     */
    override fun getStylesheetsRoots(module: Module): Collection<VirtualFile> =
      listOfNotNull(LocalFileSystem.getInstance().findFileByPath("${module.project.basePath}/vendor/styles"))
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val dir = Files.createTempDirectory("part030")
    // The files stay empty because only their paths and extensions matter to the helpers.
    for (name in listOf("app/vendor/styles/_colors.scss", "app/src/main.scss", "app/src/theme.sass", "app/src/plain.css", "loose/extra.scss")) {
      Files.createDirectories(dir.resolve(name).parent)
      Files.writeString(dir.resolve(name), "")
    }
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.resolve("app").toString())!!
    val disposable = Disposer.newDisposable()
    // The extension lives until the disposable is disposed after the loop.
    SassExtension.EP_NAME.point.registerExtension(VendorStyles(), disposable)
    val helpers = ExtensionPointName<FileReferenceHelper>("com.intellij.fileReferenceHelper").extensionList
    // the last file is outside the project (a harmless mistake): it is in no module
    for (name in listOf("app/src/main.scss", "app/src/theme.sass", "app/src/plain.css", "loose/extra.scss")) {
      val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name))!!
      for (helper in helpers) {
        // Contexts are printed relative to the temp folder, so the output does not depend on where
        // that folder was created.
        val contexts = helper.getContexts(project, file).map { Path.of(it.virtualFile.path).let { p -> dir.relativize(p) } }
        println("$name: ${helper.javaClass.simpleName} isMine=${helper.isMine(project, file)} contexts=$contexts")
      }
    }
    Disposer.dispose(disposable)
    ProjectManager.getInstance().closeAndDispose(project)
    // The tree is deleted only after the project that uses it has been closed.
    dir.toFile().deleteRecursively()
  }
}
