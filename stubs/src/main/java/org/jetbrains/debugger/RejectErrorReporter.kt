// Stand-in for the JavaScript debugger core's handler of a failed request: logs it, cancellations aside.
package org.jetbrains.debugger

import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.XDebugSession
import java.util.concurrent.CancellationException

class RejectErrorReporter(private val session: XDebugSession) : (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    if (error !is CancellationException) Logger.getInstance(RejectErrorReporter::class.java).warn(error.message, error)
  }
}
