// Stand-in for the TypeScript plugin's file type of tsconfig.json files.
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

class TypeScriptConfigFileType private constructor() : FileType {
  override val name: String = "TypeScript Config"
  override val displayName: String = name
  override val description: String = "TypeScript configuration"
  override val defaultExtension: String = "json"
  /**
   * No icon in this stub, unlike the plugin's tsconfig file type.
   */
  override val icon: Icon? = null
  override val isBinary: Boolean = false
  override val isReadOnly: Boolean = false

  companion object {
    @JvmField
    val INSTANCE = TypeScriptConfigFileType()
  }
}
