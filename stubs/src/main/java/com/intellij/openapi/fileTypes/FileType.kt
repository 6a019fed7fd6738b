// Stand-in for the host platform's file type: a kind of file the IDE knows.
package com.intellij.openapi.fileTypes

import javax.swing.Icon

interface FileType {
  val name: String
  val displayName: String
  val description: String
  val defaultExtension: String
  val icon: Icon?
  val isBinary: Boolean
  val isReadOnly: Boolean
}
