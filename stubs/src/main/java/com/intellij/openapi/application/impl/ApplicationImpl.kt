// Stand-in for the host platform's application: loads every META-INF/plugin.xml the class loader reaches and
// registers what they list; read and write actions run their block under one read-write lock.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.Application
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.util.Computable
import com.intellij.serviceContainer.ComponentManagerImpl
import java.awt.GraphicsEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.swing.SwingUtilities
import kotlin.concurrent.read
import kotlin.concurrent.write

class ApplicationImpl(loader: ClassLoader) : ComponentManagerImpl(Service.Level.APP), Application {
  override val extensionArea: ExtensionsArea = ExtensionsArea { className, cl -> instantiateClass<Any>(className, cl) }
  override val area: ExtensionsArea get() = extensionArea
  private val lock = ReentrantReadWriteLock()
  private val pool = Executors.newCachedThreadPool { Thread(it, "ApplicationImpl pooled thread").apply { isDaemon = true } }

  init {
    loader.getResources("META-INF/plugin.xml").toList().forEach { extensionArea.loadPluginXml(it, loader) }
  }

  override val isUnitTestMode: Boolean get() = System.getProperty("idea.is.unit.test").toBoolean()
  override val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()
  override val isInternal: Boolean get() = System.getProperty("idea.is.internal").toBoolean()
  override val isDispatchThread: Boolean get() = SwingUtilities.isEventDispatchThread()

  override val isReadAccessAllowed: Boolean get() = isDispatchThread || lock.readHoldCount > 0 || lock.isWriteLockedByCurrentThread

  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  override val isWriteAccessAllowed: Boolean get() = lock.isWriteLockedByCurrentThread

  override fun <T> runReadAction(computation: Computable<T>): T =
    if (lock.isWriteLockedByCurrentThread) computation.compute() else lock.read { computation.compute() }

  override fun runReadAction(action: Runnable) = runReadAction(Computable { action.run() })

  override fun <T> runWriteAction(computation: Computable<T>): T = lock.write { computation.compute() }

  override fun runWriteAction(action: Runnable) = runWriteAction(Computable { action.run() })

  override fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit(action)

  /**
   * Checks nothing in this stub, while the platform reports an error when the calling thread has
   * no read access.
   */
  override fun assertReadAccessAllowed() {}

  override fun dispose() {
    super.dispose()
    pool.shutdown()
  }
}
