/*
 * Describes the Docker container tool with the fixed id "docker", a bundle-localized name read on
 * each access, and the Docker icon.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerIcons
import com.intellij.docker.i18n.DockerBundle

import javax.swing.Icon

/**
 * Docker implementation of the container management tool.
 */
class DockerTool : ContainerManagementTool {
  companion object {
    const val ID = "docker"
  }

  override val id: String = ID
  override val name: String
    get() = DockerBundle.message("docker.tool.name")
  override val icon: Icon
    get() = DockerIcons.Docker
}
