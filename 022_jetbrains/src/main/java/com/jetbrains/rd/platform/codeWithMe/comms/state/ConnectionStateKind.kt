/*
 * The states a connection passes through, as a sealed hierarchy so a `when` over them can be
 * exhaustive. The singleton states print their own names, and the data classes carry the reason or
 * exit code they report.
 */
package com.jetbrains.rd.platform.codeWithMe.comms.state

/** The states a connection goes through, as the connection state holders emit them. */
sealed class ConnectionStateKind {
  object NotConnected : ConnectionStateKind() { override fun toString() = "NotConnected" }
  object Connecting : ConnectionStateKind() { override fun toString() = "Connecting" }
  object Connected : ConnectionStateKind() { override fun toString() = "Connected" }
  data class Faulted(val message: String?) : ConnectionStateKind()
  object Closed : ConnectionStateKind() { override fun toString() = "Closed" }
  data class Declined(val message: String) : ConnectionStateKind()
  data class Terminated(val exitCode: Int, val message: String?) : ConnectionStateKind()
}
