/*
 * Forwards native server payloads to the dispatcher's listeners, tagging each with this reporter's
 * serverId. Nothing is sent without listeners.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.id.NativeServerId

internal class MLCompletionNativeServerEventsReporter(private val serverId: NativeServerId) {
  fun fire(nativeServerMessage: NativeServerPayload) {
    if (!dispatcher.hasListeners()) {
      return
    }
    dispatcher.multicaster.onEvent(NativeServerMessage(serverId, nativeServerMessage))
  }
}
