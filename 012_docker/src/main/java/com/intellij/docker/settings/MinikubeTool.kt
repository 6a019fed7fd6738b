/*
 * Describes the Minikube container tool with the fixed id "minikube", a bundle-localized name read
 * on each access, and a generic node icon.
 */
package com.intellij.docker.settings

import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons

import javax.swing.Icon

/**
 * Minikube implementation of the container management tool.
 */
class MinikubeTool : ContainerManagementTool {
  companion object {
    const val ID = "minikube"
  }

  override val id: String = ID
  override val name: String
    get() = DockerBundle.message("minikube.tool.name")
  override val icon: Icon
    get() = AllIcons.Nodes.Unknown

}
