// Stand-in for the remote-development client's console wrapper for forwarded ports: text printed with a remote
// localhost port that is forwarded shows the local port instead.
package com.jetbrains.thinclient.portForwarding

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.PortForwardingModel
import com.jetbrains.rd.util.lifetime.Lifetime

class ThinClientPortForwardingConsoleWrapper(
  val console: ConsoleView,
  val project: Project,
  val lifetime: Lifetime,
  private val model: PortForwardingModel,
) : ConsoleView {
  private val address = Regex("""(localhost|127\.0\.0\.1):(\d+)""")

  override fun print(text: String) = console.print(address.replace(text) { match ->
    model.localPorts[match.groupValues[2].toInt()]?.let { "${match.groupValues[1]}:$it" } ?: match.value
  })
}
