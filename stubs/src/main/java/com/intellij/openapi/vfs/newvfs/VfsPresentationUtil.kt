// Stand-in for the host platform's file presentation helpers: the stand-in configures no file colours.
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Color

object VfsPresentationUtil {
  @JvmStatic
  fun getFileBackgroundColor(project: Project, file: VirtualFile): Color? = null
}
