// Stand-in for the host platform's plain-text file type.
package com.intellij.openapi.fileTypes

import javax.swing.Icon

/**
 * The plain-text type; its icon is null here, unlike the platform's, which shows a text icon.
 */
class PlainTextFileType private constructor() : FileType {
  override val name = "PLAIN_TEXT"
  override val displayName = "Text"
  override val description = "Text"
  override val defaultExtension = "txt"
  override val icon: Icon? = null
  override val isBinary = false
  override val isReadOnly = false

  companion object {
    @JvmField
    val INSTANCE = PlainTextFileType()
  }
}
