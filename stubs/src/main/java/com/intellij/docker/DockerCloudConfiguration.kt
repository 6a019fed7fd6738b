// Stand-in for the container plugin's connection configuration: how to reach a daemon, and a cache of what was
// made for it (its agent, ...).
package com.intellij.docker

import com.intellij.docker.settings.ContainerManagementTool
import com.intellij.openapi.util.UserDataHolderBase

class DockerCloudConfiguration {
  val cache = UserDataHolderBase()
  var apiUrl: String? = null
  var certificatesPath: String? = null
  var customConfiguratorId: String? = null
  var autoDetectExePaths: Boolean? = null
  var dockerExePath: String? = null
  var dockerComposeExePath: String? = null
  var contributedData: MutableMap<String, String>? = mutableMapOf()
  var containerManagementTool: ContainerManagementTool? = null
}
