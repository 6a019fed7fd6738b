// Stand-in for the host platform's message bus: delivers each message synchronously to the handlers subscribed to
// its topic.
package com.intellij.util.messages.impl

import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.messages.Topic
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class MessageBusImpl : MessageBus {
  private val handlers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  override fun <L> syncPublisher(topic: Topic<L>): L {
    val proxy = Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      when (method.name) {
        "toString" -> if (method.parameterCount == 0) return@newProxyInstance "publisher of $topic" else Unit
        "hashCode" -> if (method.parameterCount == 0) return@newProxyInstance System.identityHashCode(proxy) else Unit
        "equals" -> if (method.parameterCount == 1) return@newProxyInstance proxy === args[0] else Unit
      }
      for (listener in handlers.filter { it.first == topic }.map { it.second }) {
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

  private inner class Connection : MessageBusConnection {
    private val mine = ArrayList<Pair<Topic<*>, Any>>()

    override fun <L> subscribe(topic: Topic<L>, handler: L) {
      val entry = Pair<Topic<*>, Any>(topic, handler as Any)
      synchronized(mine) { mine.add(entry) }
      handlers.add(entry)
    }

    override fun disconnect() = synchronized(mine) { handlers.removeAll(mine.toSet()); mine.clear() }
  }
}
