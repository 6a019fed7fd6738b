// Stand-in for the host platform's component manager: the services and message bus of the application or a project.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.util.messages.MessageBus

interface ComponentManager : Disposable {
  /** The service registered (or annotated) for [serviceClass], created on first use and cached; null if there is none. */
  fun <T> getService(serviceClass: Class<T>): T
  val messageBus: MessageBus
  val isDisposed: Boolean
}
