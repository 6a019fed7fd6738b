// Stand-in for the host platform's message-bus connection: the handlers one subscriber holds.
package com.intellij.util.messages

import com.intellij.openapi.Disposable

interface MessageBusConnection : Disposable {
  fun <L> subscribe(topic: Topic<L>, handler: L)
  fun disconnect()
}
