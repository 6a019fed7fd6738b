// Stand-in for the collaboration plugin's numbering of objects sent to clients: the same number for the same object.
package com.jetbrains.rd.platform.codeWithMe

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class ThreadSafeIdHolder {
  private val ids = ConcurrentHashMap<Any, Long>()
  private val next = AtomicLong()

  fun getId(obj: Any): Long = ids.computeIfAbsent(obj) { next.incrementAndGet() }
}
