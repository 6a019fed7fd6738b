// Stand-in for the host platform's message-bus connection: the handlers one subscriber holds.
package com.intellij.util.messages

interface MessageBusConnection {
  fun <L> subscribe(topic: Topic<L>, handler: L)
  fun disconnect()
}
