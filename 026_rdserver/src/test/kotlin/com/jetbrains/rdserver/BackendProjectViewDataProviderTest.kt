/*
 * Checks what the registered action data providers supply for a remote client's project view
 * selection of one file. A snapshot answers only the session and selection keys, and provide runs
 * every provider over it into a fresh sink. In the read-only case, the sink holds the file, its
 * module and the project directory, but no copy or delete provider. Once the session gets file
 * write access, copy and paste place the file into a subdirectory. Deleting that subdirectory then
 * removes it without following a symbolic link that leads out of it.
 */
package com.jetbrains.rdserver

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class BackendProjectViewDataProviderTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun selectionGivesFilesAndModuleAndCopyPasteOnlyWithWriteAccess() {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("a.txt"), "a"))!!
    Files.createDirectories(dir.resolve("sub"))
    // A minimal project view node over the file's PSI item, with no children, standing for the one
    // selected node.
    val node = object : ProjectViewNode<PsiFileSystemItem>(project, PsiUtilCore.findFileSystemItem(project, file)!!) {
      override val virtualFile = file
      override fun getChildren(): Collection<AbstractTreeNode<*>> = emptyList()
    }
    val session = ClientProjectSession(project, ClientKind.REMOTE, "guest")
    // Every other key yields null, so the providers see only what the session and the selection
    // give them.
    val snapshot = object : DataSnapshot {
      @Suppress("UNCHECKED_CAST")
      override fun <T> get(key: DataKey<T>): T? = when (key) {
        BackendDataKeys.PROJECT_SESSION -> session
        BackendDataKeys.PROJECT_VIEW_SELECTION -> BackendProjectViewSelection(mapOf(session to listOf(node)))
        else -> null
      } as T?
    }
    // Building a new sink on each call lets the same snapshot be read both before and after the
    // permission change.
    fun provide() = DataSink().also { sink -> BackendActionDataProvider.EP_NAME.extensionList.forEach { it.dataSnapshot(sink, snapshot) } }

    val readOnly = provide()
    assertEquals(file, CommonDataKeys.VIRTUAL_FILE.getData(readOnly))
    assertNotNull(PlatformCoreDataKeys.MODULE.getData(readOnly))
    // Paths are compared through toRealPath so that the temporary directory still matches when it
    // is reached through a symbolic link.
    assertEquals(listOf(dir.toRealPath()), LangDataKeys.IDE_VIEW.getData(readOnly)!!.directories.map { it.virtualFile.toNioPath().toRealPath() })
    assertNull(PlatformDataKeys.COPY_PROVIDER.getData(readOnly))
    assertNull(PlatformDataKeys.DELETE_ELEMENT_PROVIDER.getData(readOnly))

    ClientPermissionManager.getInstance(session).fileWriteAccess = true
    val writable = provide()
    // The copy is taken from the writable sink that holds the selection. The paste then goes to a
    // separate sink whose target is the sub directory.
    PlatformDataKeys.COPY_PROVIDER.getData(writable)!!.performCopy(writable)
    val target = DataSink().apply { set(LangDataKeys.PASTE_TARGET_PSI_ELEMENT, PsiUtilCore.findFileSystemItem(project, LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("sub"))!!)) }
    PlatformDataKeys.PASTE_PROVIDER.getData(writable)!!.performPaste(target)
    assertTrue(Files.exists(dir.resolve("sub/a.txt")))
    assertTrue(PlatformDataKeys.DELETE_ELEMENT_PROVIDER.getData(writable)!!.canDeleteElement(writable))
    val outside = Files.createDirectories(dir.resolve("outside"))
    Files.writeString(outside.resolve("keep.txt"), "k")
    // A link inside sub points at outside. The final assertion expects sub to be gone while
    // keep.txt in the linked directory remains.
    Files.createSymbolicLink(dir.resolve("sub/link"), outside)
    val sub = DataSink().apply { set(CommonDataKeys.VIRTUAL_FILE_ARRAY, arrayOf(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("sub"))!!)) }
    PlatformDataKeys.DELETE_ELEMENT_PROVIDER.getData(writable)!!.deleteElement(sub)
    assertEquals(listOf(false, true), listOf(Files.exists(dir.resolve("sub")), Files.exists(outside.resolve("keep.txt"))))
  }
}
