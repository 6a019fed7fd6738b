package com.intellij.uml.core.actions

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service

/** Lives as long as its project: diagram work that must stop with the project expires with it. */
@Service(Service.Level.PROJECT)
class DiagramDisposableService : Disposable {
  /**
   * Frees nothing itself; what is registered under it is disposed with it.
   */
  override fun dispose() {}
}
