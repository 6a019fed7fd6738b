// Stand-in for the host platform's shared executors: one scheduled executor and one pool of daemon threads.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Bounded executors get their own threads here, not the platform's shared pool.
 */
object AppExecutorUtil {
  private val scheduler: ScheduledExecutorService by lazy {
    Executors.newSingleThreadScheduledExecutor { runnable -> Thread(runnable, "App scheduler").apply { isDaemon = true } }
  }

  /** An executor that runs at most [maxThreads] tasks at once, in daemon threads named [name]. */
  @JvmStatic
  fun createBoundedApplicationPoolExecutor(name: String, maxThreads: Int): ExecutorService =
    ThreadPoolExecutor(maxThreads, maxThreads, 1, TimeUnit.MINUTES, LinkedBlockingQueue()) { Thread(it, name).apply { isDaemon = true } }

  private val pool: java.util.concurrent.ExecutorService by lazy {
    Executors.newCachedThreadPool { runnable -> Thread(runnable, "App pool").apply { isDaemon = true } }
  }

  @JvmStatic
  fun getAppExecutorService(): java.util.concurrent.ExecutorService = pool

  @JvmStatic
  fun getAppScheduledExecutorService(): ScheduledExecutorService = scheduler
}
