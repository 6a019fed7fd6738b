// Stand-in for the host platform's message bus: publishers and subscriber connections by topic.
package com.intellij.util.messages

import com.intellij.openapi.Disposable

interface MessageBus {
  fun <L> syncPublisher(topic: Topic<L>): L
  fun connect(): MessageBusConnection
  fun connect(parentDisposable: Disposable): MessageBusConnection
  fun simpleConnect(): MessageBusConnection
}
