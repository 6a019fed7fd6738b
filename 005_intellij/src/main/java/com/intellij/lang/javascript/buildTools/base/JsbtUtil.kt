package com.intellij.lang.javascript.buildTools.base

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile

/** Helpers of the build-tool (npm, gulp, grunt) files. */
object JsbtUtil {
  /** The path of [file] within its content root, led by the root's name if [prependContentRootName]; the full path
   *  of a file outside the content. */
  @JvmStatic
  fun getRelativePath(project: Project, file: VirtualFile, prependContentRootName: Boolean): String {
    val root = ProjectFileIndex.getInstance(project).getContentRootForFile(file) ?: return file.path
    // Removing the slash too keeps the result relative: with root /p and file /p/a/b.js this gives
    // a/b.js, not /a/b.js.
    val relative = file.path.removePrefix(root.path).removePrefix("/")
    return if (prependContentRootName) "${root.name}/$relative" else relative
  }
}
