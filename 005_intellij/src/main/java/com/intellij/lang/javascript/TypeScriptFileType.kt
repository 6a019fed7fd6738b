/*
 * Describes the TypeScript file type through one shared INSTANCE, made by the private constructor
 * so no other instance exists; it reports itself as text, writable and without an icon.
 */
package com.intellij.lang.javascript

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

/** TypeScript files (.ts, .tsx, .mts, .cts), registered in plugin.xml. */
class TypeScriptFileType private constructor() : FileType {
  override val name: String = "TypeScript"
  override val displayName: String = name
  override val description: String = "TypeScript"
  override val defaultExtension: String = "ts"
  override val icon: Icon? = null
  override val isBinary: Boolean = false
  override val isReadOnly: Boolean = false

  companion object {
    @JvmField
    val INSTANCE = TypeScriptFileType()
  }
}
