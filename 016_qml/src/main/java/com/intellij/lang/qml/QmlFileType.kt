package com.intellij.lang.qml

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

/** QML files (.qml), registered in plugin.xml with the QML language, so that the host parses them as QML. */
class QmlFileType private constructor() : FileType {
  override val name: String = "QML"
  override val displayName: String = name
  override val description: String = "QML"
  override val defaultExtension: String = "qml"
  override val icon: Icon? = QmlCommonIcons.Qml
  /**
   * QML files are text.
   */
  override val isBinary: Boolean = false
  override val isReadOnly: Boolean = false

  companion object {
    /**
     * The single shared instance. The constructor is private, so no other can be made.
     */
    @JvmField
    val INSTANCE = QmlFileType()
  }
}
