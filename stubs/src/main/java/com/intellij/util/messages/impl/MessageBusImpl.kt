// Stand-in for the host platform's message bus: delivers each message synchronously to the topic's listeners,
// first those the plugin descriptors declare (created on first use), then the subscribed handlers.
package com.intellij.util.messages.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.messages.Topic
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class MessageBusImpl(private val declaredListeners: (topicClassName: String) -> List<Any>) : MessageBus {
  private val handlers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
  private val declared = HashMap<String, List<Any>>()

  override fun <L> syncPublisher(topic: Topic<L>): L {
    val proxy = Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      when (method.name) {
        "toString" -> if (method.parameterCount == 0) return@newProxyInstance "publisher of $topic" else Unit
        "hashCode" -> if (method.parameterCount == 0) return@newProxyInstance System.identityHashCode(proxy) else Unit
        "equals" -> if (method.parameterCount == 1) return@newProxyInstance proxy === args[0] else Unit
      }
      // A message is delivered at once, even when it is published from inside another delivery,
      // whereas the platform's bus queues such a message until the current delivery finishes.
      val listeners = synchronized(declared) { declared.getOrPut(topic.listenerClass.name) { declaredListeners(topic.listenerClass.name) } } +
                      handlers.filter { it.first == topic }.map { it.second }
      // A listener that throws ends delivery here, and its exception goes straight to the
      // publisher, while the platform's bus still hands the message to the remaining listeners.
      for (listener in listeners) {
        try {
          method.isAccessible = true
          method.invoke(listener, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }
      null
    }
    @Suppress("UNCHECKED_CAST")
    return topic.listenerClass.cast(proxy) as L
  }

  override fun connect(): MessageBusConnection = Connection()

  override fun connect(parentDisposable: Disposable): MessageBusConnection = Connection().also { Disposer.register(parentDisposable, it) }

  override fun simpleConnect(): MessageBusConnection = Connection()

  private inner class Connection : MessageBusConnection {
    private val mine = ArrayList<Pair<Topic<*>, Any>>()

    override fun <L> subscribe(topic: Topic<L>, handler: L) {
      val entry = Pair<Topic<*>, Any>(topic, handler as Any)
      synchronized(mine) { mine.add(entry) }
      handlers.add(entry)
    }

    override fun disconnect() = synchronized(mine) { handlers.removeAll(mine.toSet()); mine.clear() }

    override fun dispose() = disconnect()
  }
}
