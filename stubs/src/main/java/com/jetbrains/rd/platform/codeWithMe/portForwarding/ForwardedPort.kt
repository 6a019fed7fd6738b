// Stand-in for the collaboration plugin's forwarded port: its target port, the counterpart port on the other side
// once assigned, how it is shown, and whether a user asked for it.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

class ForwardedPort(
  val configuration: PortConfiguration,
  val targetPortNumber: Int,
  var counterpartPortNumber: Int? = null,
  val addedByUser: Boolean = true,
) {
  val presentation = PortPresentation()
}
