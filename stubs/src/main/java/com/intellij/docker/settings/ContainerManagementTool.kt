// Stand-in for the container plugin's container management tool (Docker, Podman, ...): the tools registered under
// com.intellij.docker.containerManagementTool; a connection's configuration names its tool.
package com.intellij.docker.settings

import com.intellij.openapi.extensions.ExtensionPointName
import javax.swing.Icon

interface ContainerManagementTool {
  val id: String
  val name: String
  val icon: Icon

  /** A tool still in beta. */
  interface Beta : ContainerManagementTool

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ContainerManagementTool> = ExtensionPointName("com.intellij.docker.containerManagementTool")
  }
}
