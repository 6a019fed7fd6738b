/*
 * Project service that buffers test events coming from the protocol, with one blocking queue per
 * execution id. The nested Listener subscribes to each test-run content model when its extension
 * is created. It appends every test event to the queue for that event's execution id. Consumers
 * fetch the same queue by id and call forget when they are done with it.
 */
package com.intellij.platform.execution.frontend.split.configurations

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.TestsModel
import com.jetbrains.codeWithMe.model.TestsRunContentModel
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.LinkedBlockingQueue

@Service(Service.Level.PROJECT)
class ThinClientTestRunContentHost(val project: Project) {
  /**
   * Wrapped with Collections.synchronizedMap, so each single map call, such as computeIfAbsent or
   * remove, runs under one lock.
   */
  private val events: MutableMap<Long, LinkedBlockingQueue<TestsModel>> = Collections.synchronizedMap(HashMap())

  /**
   * Creates the queue on first use by either side. Events that arrive before a consumer asks are
   * kept, and a consumer that asks first gets the queue the listener later fills.
   */
  fun getEventsQueue(executionId: Long): LinkedBlockingQueue<TestsModel> = events.computeIfAbsent(executionId) { LinkedBlockingQueue() }

  /**
   * After removal, a later event or request for the same id starts a fresh, empty queue.
   */
  fun forget(runModelExecutionId: Long) {
    events.remove(runModelExecutionId)
  }

  companion object {
    private val logger: Logger = logger<ThinClientTestRunContentHost>()
    fun getInstance(project: Project): ThinClientTestRunContentHost = project.service()
  }

  internal class Listener : SolutionExtListener<TestsRunContentModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: TestsRunContentModel) {
      val instance = getInstance(session.project)

      // The subscription ends with the extension's lifetime, but queues already created stay in
      // the map until forget removes them.
      model.testEvent.advise(lifetime) {
        instance.getEventsQueue(it.executionId).add(it)
      }
    }
  }
}
