// Stand-in for the host debugger's receiver of the places where a value is drawn inline in the editor.
package com.intellij.xdebugger.frame

import com.intellij.xdebugger.XSourcePosition

fun interface XInlineDebuggerDataCallback {
  fun computed(position: XSourcePosition)
}
