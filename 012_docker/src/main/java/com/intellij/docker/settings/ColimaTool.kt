/*
 * Describes the Colima container tool with the fixed id "colima", a bundle-localized name read on
 * each access, and a generic node icon.
 */
package com.intellij.docker.settings

import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons

import javax.swing.Icon

/**
 * Colima implementation of the container management tool.
 */
class ColimaTool : ContainerManagementTool {
  companion object {
    const val ID = "colima"
  }

  override val id: String = ID
  override val name: String
    get() = DockerBundle.message("colima.tool.name")
  override val icon: Icon
    get() = AllIcons.Nodes.Unknown
}
