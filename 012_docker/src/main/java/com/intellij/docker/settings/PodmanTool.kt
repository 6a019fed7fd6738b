/*
 * Describes the Podman tool with the fixed id "podman", a bundle-localized name and a generic
 * icon. It implements ContainerManagementTool.Beta rather than the plain interface.
 */
package com.intellij.docker.settings

import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons

import javax.swing.Icon

/**
 * Podman implementation of the container management tool.
 */
class PodmanTool : ContainerManagementTool.Beta {
  companion object {
    const val ID = "podman"
  }

  override val id: String = ID
  override val name: String
    get() = DockerBundle.message("podman.tool.name")
  override val icon: Icon
    get() = AllIcons.Nodes.Unknown
}
