// Stand-in for the container plugin's Dockerfile file type, registered by file name in plugin.xml.
package com.intellij.docker.dockerFile

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

class DockerFileType private constructor() : FileType {
  override val name: String = "Dockerfile"
  override val displayName: String = "Dockerfile"
  override val description: String = "Dockerfile"
  override val defaultExtension: String = ""
  override val icon: Icon? = null
  override val isBinary: Boolean = false
  override val isReadOnly: Boolean = false

  companion object {
    @JvmField val DOCKER_FILE_TYPE = DockerFileType()
  }
}
