// Stand-in for the AI plugin's code engine: the files under the project's folder, hidden folders left out.
package com.intellij.ml.llm.codeEngine

import ai.grazie.code.files.model.WorkspaceProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.name

class IJProjectWorkspaceProvider(private val project: Project) : WorkspaceProvider<IJVirtualPath> {
  override fun paths(): Sequence<IJVirtualPath> {
    val base = project.basePath?.let { Path.of(it) }?.takeIf { Files.isDirectory(it) } ?: return emptySequence()
    return base.toFile().walkTopDown().onEnter { it.toPath() == base || !it.name.startsWith(".") }.filter { it.isFile }
      .mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it)?.toVirtualPath() }
  }
}
