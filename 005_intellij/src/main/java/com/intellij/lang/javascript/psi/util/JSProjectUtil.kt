package com.intellij.lang.javascript.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile

/**
 * With honorExclusion, a file in an excluded folder also counts as outside the content and gets
 * null.
 */
object JSProjectUtil {
  /** The content root that holds [file]; null for a file outside the project's content. */
  @JvmStatic
  fun getBaseDirectoryForFile(project: Project, file: VirtualFile, honorExclusion: Boolean): VirtualFile? =
    ProjectFileIndex.getInstance(project).getContentRootForFile(file, honorExclusion)
}
