package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.icons.AllIcons
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

/** Where the forwarding of a row's port stands. */
sealed class PortForwardingStatus {
  object Success : PortForwardingStatus()
  class Error(val reason: String) : PortForwardingStatus()
  /**
   * The status every row starts with.
   */
  object Pending : PortForwardingStatus() {
    val defaultIcon: Icon get() = AllIcons.General.BalloonInformation
    /**
     * A null port means no port is known yet; port 8080 gives "Waiting for port 8080 to be
     * forwarded".
     */
    fun getMessage(port: ForwardedPort?): String =
      if (port == null) "Not forwarded yet" else "Waiting for port ${port.targetPortNumber} to be forwarded"
  }
}

/** The status of a row and the icon that shows it. */
class PortForwardingStatusProperty {
  /**
   * Status and icon are separate properties, both starting at Pending; setting one does not change
   * the other here.
   */
  val status: IProperty<PortForwardingStatus> = Property(PortForwardingStatus.Pending)
  val icon: IProperty<Icon> = Property(PortForwardingStatus.Pending.defaultIcon)
}
