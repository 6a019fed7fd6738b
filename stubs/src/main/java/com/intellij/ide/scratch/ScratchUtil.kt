// Stand-in for the host platform's scratch files: files under the config folder's scratches/.
package com.intellij.ide.scratch

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

object ScratchUtil {
  @JvmStatic
  fun isScratch(file: VirtualFile?): Boolean = file != null && Path.of(file.path).startsWith(PathManager.getConfigDir().resolve("scratches"))
}
