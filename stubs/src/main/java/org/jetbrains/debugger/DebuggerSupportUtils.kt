// Stand-in for the JavaScript debugger core's source helpers: the source position of a PSI element.
package org.jetbrains.debugger

import com.intellij.psi.PsiElement
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition

object DebuggerSupportUtils {
  @JvmStatic
  fun calcSourcePosition(element: PsiElement?): XSourcePosition? = XDebuggerUtil.getInstance().createPositionByElement(element)
}
