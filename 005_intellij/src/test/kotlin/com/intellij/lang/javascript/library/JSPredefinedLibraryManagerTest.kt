/*
 * Checks that the predefined library manager's files track its extension point. There are no files
 * before any provider is registered, and the provider's file is known by identity and by name
 * while the provider is registered. The file is no longer known once the disposable that
 * registered it is disposed.
 */
package com.intellij.lang.javascript.library

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.testFramework.LightVirtualFile
import com.intellij.webcore.libraries.ScriptingLibraryModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSPredefinedLibraryManagerTest {
  @Test
  fun `the cached library files follow the providers as they come and go`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("libraries").toString())!!
    val manager = JSPredefinedLibraryManager.getPredefinedLibraryManager(project)
    val jquery = LightVirtualFile("jquery.d.ts", "")
    assertEquals(emptySet<Any>(), manager.libraryFiles)
    val disposable = Disposer.newDisposable()
    // Registering under a disposable ties the provider's lifetime to it, so disposing that
    // disposable later unregisters the provider with no other call.
    JSPredefinedLibraryProvider.EP_NAME.point.registerExtension(object : JSPredefinedLibraryProvider {
      override fun getPredefinedLibraries(project: Project) = arrayOf(ScriptingLibraryModel("jquery", setOf(jquery)))
    }, disposable)
    assertEquals(listOf(true, true), listOf(manager.isPredefinedFile(jquery), manager.findPredefinedFileByName("jquery.d.ts") == jquery))
    Disposer.dispose(disposable)
    assertEquals(false, manager.isPredefinedFile(jquery))
  }
}
