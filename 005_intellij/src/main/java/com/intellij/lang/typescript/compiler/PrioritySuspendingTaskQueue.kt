package com.intellij.lang.typescript.compiler

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Lower values mark more urgent callers (dispatch thread, completion, semantic highlighting). */
class TaskPriorityCoroutineContextElement(val priority: Int) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<TaskPriorityCoroutineContextElement>
}

/** Runs a service's requests one at a time, in the order they come. */
class PrioritySuspendingTaskQueue {
  /**
   * A Mutex, so waiting requests suspend instead of blocking threads, and it serves them in
   * arrival order. It isn't reentrant: a task that requests on its own queue waits forever.
   */
  private val running = Mutex()

  /**
   * The cast is unchecked: if execute returns another type, the failure shows only where the
   * result is used.
   */
  @Suppress("UNCHECKED_CAST")
  suspend fun <Result> request(task: TypeScriptServiceRequest<*, Result, *>): Result =
    running.withLock { task.execute() as Result }

  /** The queue keeps no answers, so there is nothing to drop. */
  fun dropCaches() {}
}

/** Application service creating the request queues of the TypeScript services. */
@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.APP)
class PrioritySuspendingTaskQueueFactory {
  fun createQueue(): PrioritySuspendingTaskQueue = PrioritySuspendingTaskQueue()
}
