// Stand-in for the TypeScript plugin's parsed tsconfig.json.
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.vfs.VirtualFile

interface TypeScriptConfig {
  val configFile: VirtualFile
}
