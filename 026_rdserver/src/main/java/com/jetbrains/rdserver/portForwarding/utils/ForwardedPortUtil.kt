package com.jetbrains.rdserver.portForwarding.utils

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort

/**
 * An exposed port is never counted as non-user, whoever added it.
 */
object ForwardedPortUtil {
  /** A TCP forwarding that the backend made itself, not one a user asked for: the port table leaves it out. */
  fun isNonUserTcpPort(port: ForwardedPort): Boolean = !isExposedPort(port.configuration) && !port.addedByUser
}
