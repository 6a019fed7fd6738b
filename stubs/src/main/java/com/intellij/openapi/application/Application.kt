// Stand-in for the host platform's application: the root container of services, extensions and the message bus.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.util.Computable
import java.util.concurrent.Future

interface Application : ComponentManager {
  val extensionArea: ExtensionsArea
  val isUnitTestMode: Boolean
  val isHeadlessEnvironment: Boolean
  val isDispatchThread: Boolean
  /** An early-access build: the system property idea.is.eap says so. */
  val isEAP: Boolean get() = System.getProperty("idea.is.eap").toBoolean()
  fun invokeLater(runnable: Runnable)
  fun <T> runReadAction(computation: Computable<T>): T
  fun runReadAction(action: Runnable)
  fun <T> runWriteAction(computation: Computable<T>): T
  fun runWriteAction(action: Runnable)
  fun executeOnPooledThread(action: Runnable): Future<*>
  fun assertReadAccessAllowed()
}
