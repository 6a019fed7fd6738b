// Stand-in for the JavaScript debugger core's stack frame in the debugger's frames list: the frame, its place in the
// source, and the context its variables are shown in.
package org.jetbrains.debugger.frame

import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.VariableContext

class CallFrameView(val callFrame: CallFrame, override val viewSupport: Any, private val sourceInfo: SourceInfo?) : VariableContext {
  val sourcePosition: XSourcePosition? get() = sourceInfo

  override val evaluateContext: EvaluateContext get() = callFrame.evaluateContext
}
