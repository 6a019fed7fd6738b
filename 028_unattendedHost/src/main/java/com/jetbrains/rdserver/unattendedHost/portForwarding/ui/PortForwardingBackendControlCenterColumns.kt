package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

/** The columns of a row of the port table, in the order they show. */
enum class PortForwardingBackendControlCenterColumns {
  /**
   * The order of the entries is the order the columns show in; moving an entry moves its column.
   */
  STATUS, TARGET_PORT_PREFIX_TEXT, TARGET_PORT_VALUE, ARROW_TEXT, COUNTERPART_PORT_PREFIX_TEXT, COUNTERPART_PORT_VALUE, NAME
}
