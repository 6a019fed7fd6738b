// Stand-in for the TypeScript plugin's lookup of a file's tsconfig.json: the nearest one in the file's folder or above.
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

object TypeScriptConfigUtil {
  private class Config(override val configFile: VirtualFile) : TypeScriptConfig

  @JvmStatic
  fun getConfigForFile(file: VirtualFile?): TypeScriptConfig? {
    var dir = file?.parent
    while (dir != null) {
      dir.findChild("tsconfig.json")?.let { return Config(it) }
      dir = dir.parent
    }
    return null
  }

  @JvmStatic
  fun getPreferableConfig(file: PsiFile?, inferredOnly: Boolean): TypeScriptConfig? = getConfigForFile(file?.virtualFile)
}
