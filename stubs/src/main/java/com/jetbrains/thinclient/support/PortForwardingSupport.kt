// Stand-in for the remote-development client's port-forwarding switch: the registry key
// `thinclient.port.forwarding.enabled`.
package com.jetbrains.thinclient.support

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

object PortForwardingSupport {
  @JvmStatic
  fun isEnabled(project: Project): Boolean = Registry.`is`("thinclient.port.forwarding.enabled")
}
