// Stand-in for the host platform's message bus: publishers and subscriber connections by topic.
package com.intellij.util.messages

interface MessageBus {
  fun <L> syncPublisher(topic: Topic<L>): L
  fun connect(): MessageBusConnection
}
