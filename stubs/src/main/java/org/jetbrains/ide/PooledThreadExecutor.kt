// Stand-in for the host platform's pool of background threads.
package org.jetbrains.ide

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object PooledThreadExecutor {
  @JvmField
  val INSTANCE: ExecutorService = Executors.newCachedThreadPool { Thread(it, "Pooled thread").apply { isDaemon = true } }
}
