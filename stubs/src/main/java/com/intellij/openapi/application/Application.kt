// Stand-in for the host platform's application: the root container of services, extensions and the message bus.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.util.Computable
import java.util.concurrent.Future

interface Application : ComponentManager {
  val extensionArea: ExtensionsArea
  val isUnitTestMode: Boolean

  /** [isUnitTestMode], for callers that call it as a function. */
  @Suppress("INAPPLICABLE_JVM_NAME")
  @JvmName("isUnitTestModeCall")
  fun isUnitTestMode(): Boolean = isUnitTestMode
  val isHeadlessEnvironment: Boolean
  val isInternal: Boolean
  val isDispatchThread: Boolean
  val isWriteAccessAllowed: Boolean
  val isReadAccessAllowed: Boolean

  /** An early-access build: the system property idea.is.eap says so. */
  val isEAP: Boolean get() = System.getProperty("idea.is.eap").toBoolean()
  fun invokeLater(runnable: Runnable)

  /** Runs [runnable] on the UI thread and waits for it. */
  fun invokeAndWait(runnable: Runnable) {
    if (isDispatchThread) runnable.run() else javax.swing.SwingUtilities.invokeAndWait(runnable)
  }
  /** Runs [runnable] later on the UI thread, unless [expired] holds by then. */
  fun invokeLater(runnable: Runnable, expired: java.util.function.BooleanSupplier) = invokeLater { if (!expired.asBoolean) runnable.run() }
  fun <T> runReadAction(computation: Computable<T>): T
  fun runReadAction(action: Runnable)
  fun <T> runWriteAction(computation: Computable<T>): T
  fun runWriteAction(action: Runnable)
  fun executeOnPooledThread(action: Runnable): Future<*>
  fun assertReadAccessAllowed()
}
