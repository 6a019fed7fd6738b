// Stand-in for the host platform's standard file types; here the type of files no registered type claims.
package com.intellij.openapi.fileTypes

import javax.swing.Icon

object FileTypes {
  @JvmField
  val UNKNOWN: FileType = object : FileType {
    override val name = "UNKNOWN"
    override val displayName = "Unknown"
    override val description = "Unknown"
    override val defaultExtension = ""
    override val icon: Icon? = null
    override val isBinary = true
    override val isReadOnly = false
    override fun toString() = name
  }
}
