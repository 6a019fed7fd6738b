// Stand-in for the backend's remote-UI adapter of one window: the window, the client session it is bound to, the
// draw operations collected since its last flush, and its disposable.
package com.jetbrains.rdserver.lux.adapter

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.Disposer
import java.awt.Window
import java.util.concurrent.atomic.AtomicInteger

open class LuxComponentAdapter(val window: Window, var session: ClientAppSession? = null) {
  val disposable = Disposer.newDisposable()
  private val drawOperations = AtomicInteger()

  fun isBound(): Boolean = session != null

  fun drawOperationsCollected(): Int = drawOperations.get()

  /** Sends the collected draw operations to the client. */
  fun flush() {
    drawOperations.set(0)
  }
}
