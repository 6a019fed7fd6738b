package com.jetbrains.rd.platform.codeWithMe.events

/** The state of a connection as [LockedProperty] holds it. */
sealed class ActivityCounter

/** Not connected yet. */
object DisconnectedState : ActivityCounter()

/** Connected. */
object ConnectedEvent : ActivityCounter()

/** Failed with [error]. */
class ActiveState(val error: Throwable) : ActivityCounter() {
  val message: String? get() = error.message
  /**
   * Shows the error, since this is not a data class.
   */
  override fun toString() = "ActiveState($error)"
}

/** Closed after being connected. */
object ClosedEvent : ActivityCounter()

/** Refused by the other side. */
class DeclinedEvent(val declineInfoMessage: String) : ActivityCounter()

object ActivityStates {
  /**
   * Fully qualified on purpose: a bare DisconnectedState here resolves to this property and
   * recurses.
   */
  val DisconnectedState: ActivityCounter get() = com.jetbrains.rd.platform.codeWithMe.events.DisconnectedState
}
