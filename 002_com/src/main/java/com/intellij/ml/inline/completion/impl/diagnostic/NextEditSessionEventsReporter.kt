/*
 * Tags each next-edit payload with this reporter's fixed request id and multicasts it as a session
 * message.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

class NextEditSessionEventsReporter(private val requestId: Long) {
  fun fire(nextEditSessionMessage: NextEditSessionMessagePayload) {
    // Returning early here means no message object is built when no one listens.
    if(!dispatcher.hasListeners()) return
    dispatcher.multicaster.onEvent(NextEditSessionMessage(requestId, nextEditSessionMessage))
  }
}
