// Stand-in for the host debugger's receiver of the source position a value navigates to.
package com.intellij.xdebugger.frame

import com.intellij.xdebugger.XSourcePosition

fun interface XNavigatable {
  fun setSourcePosition(sourcePosition: XSourcePosition?)
}
