package com.intellij.ml.llm.sql.completion.cloud.context

import java.util.PriorityQueue
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** A queue taken smallest [priority] first (asked when an element is added), processed one element at a time. */
class SuspendingPriorityQueue<E, P : Comparable<P>>(private val priority: (E) -> P) {
  /**
   * Ordered by priority only; elements of equal priority come out in no fixed order.
   */
  private val queue = PriorityQueue<Pair<P, E>>(compareBy { it.first })
  private val mutex = Mutex()

  fun add(e: E) {
    // The priority is computed once, when the element is added.
    synchronized(queue) { queue.add(priority(e) to e) }
  }

  /** Hands the top element (null when empty) to [process]; it leaves the queue only once processed, so a cancelled run leaves it for the next. */
  suspend fun <R> processTopSafe(process: suspend (E?) -> R): R = mutex.withLock {
    val top = synchronized(queue) { queue.peek() }
    // Removes the peeked pair, not the current head, which an add may have changed meanwhile.
    process(top?.second).also { if (top != null) synchronized(queue) { queue.remove(top) } }
  }
}
