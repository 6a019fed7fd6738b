package com.jetbrains.thinclient.fs

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

/** The type of a backend file whose type the frontend does not know. */
object ThinClientFileType : FileType {
  override val name = "ThinClientFile"
  override val displayName = "Backend file"
  override val description = "A file of the backend whose type is not known here"
  override val defaultExtension = ""
  override val icon: Icon? = null
  /**
   * Treated as text, so the content is opened in an editor rather than handled as binary.
   */
  override val isBinary = false
  override val isReadOnly = false
}
