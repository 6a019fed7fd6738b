/*
 * Deletes the selected files and directories from disk, with directories emptied first.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import kotlin.io.path.isDirectory

/** Deletes the files and directories a client selected in its project view. */
internal object BackendProjectViewDeleteElementProvider : DeleteProvider {
  /**
   * True only when at least one file is selected.
   */
  override fun canDeleteElement(dataContext: DataContext): Boolean = !CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(dataContext).isNullOrEmpty()

  override fun deleteElement(dataContext: DataContext) {
    CommonDataKeys.VIRTUAL_FILE_ARRAY.getData(dataContext).orEmpty().forEach { delete(it.toNioPath()) }
  }

  private fun delete(path: Path) {
    // Children go first, since a non-empty directory cannot be deleted. With NOFOLLOW_LINKS, a
    // link to a directory is removed as the link itself, and its target is not walked.
    if (path.isDirectory(LinkOption.NOFOLLOW_LINKS)) Files.list(path).use { children -> children.toList().forEach(::delete) }
    Files.deleteIfExists(path)
  }
}
