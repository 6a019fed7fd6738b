// Stand-in for the backend's remote-UI adapter of one window: the window, the client session it is bound to, the
// draw operations collected since its last flush, its number, and its disposable and lifetime.
package com.jetbrains.rdserver.lux.adapter

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Window
import java.util.concurrent.atomic.AtomicInteger

open class LuxComponentAdapter(val window: Window, var session: ClientAppSession? = null) {
  val disposable = Disposer.newDisposable()
  val lifetime = LifetimeDefinition().also { lifetime -> Disposer.register(disposable) { lifetime.terminate() } }
  /** The number the backend's remote-UI service registered the adapter under. */
  var luxId: Int = -1
  private val drawOperations = AtomicInteger()

  fun isBound(): Boolean = session != null

  fun drawOperationsCollected(): Int = drawOperations.get()

  /** Sends the collected draw operations to the client. */
  fun flush() {
    drawOperations.set(0)
  }
}
