// Stand-in for the reactive framework's scheduler: the place where queued actions run.
package com.jetbrains.rd.util.reactive

interface IScheduler {
  fun queue(action: () -> Unit)

  /** Runs [action] now if this is its scheduler's thread, else queues it; here: queues it. */
  fun invokeOrQueue(action: () -> Unit) = queue(action)
}
