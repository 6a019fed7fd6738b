// Stand-in for the host platform's scratch files: those under the scratches folder of the IDE's config (property
// idea.config.path).
package com.intellij.ide.scratch

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

object ScratchUtil {
  @JvmStatic fun isScratch(file: VirtualFile?): Boolean {
    val config = System.getProperty("idea.config.path") ?: return false
    return file != null && Path.of(file.path).startsWith(Path.of(config, "scratches"))
  }
}
