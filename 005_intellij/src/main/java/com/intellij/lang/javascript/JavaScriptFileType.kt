/*
 * Describes the JavaScript file type through one shared INSTANCE; the private constructor leaves
 * it the only one, and DialectDetector's JAVASCRIPT_FILE_TYPES holds it.
 */
package com.intellij.lang.javascript

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

/** JavaScript files (.js, .jsx, .mjs, .cjs), registered in plugin.xml. */
class JavaScriptFileType private constructor() : FileType {
  override val name: String = "JavaScript"
  override val displayName: String = name
  override val description: String = "JavaScript"
  /**
   * New files of this type get the extension "js".
   */
  override val defaultExtension: String = "js"
  override val icon: Icon? = null
  override val isBinary: Boolean = false
  override val isReadOnly: Boolean = false

  companion object {
    @JvmField
    val INSTANCE = JavaScriptFileType()
  }
}
