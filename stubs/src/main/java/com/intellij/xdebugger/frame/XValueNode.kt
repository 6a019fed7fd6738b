// Stand-in for the host debugger's tree node of a value: told how the value is presented.
package com.intellij.xdebugger.frame

import com.intellij.xdebugger.frame.presentation.XValuePresentation
import org.jetbrains.concurrency.Obsolescent
import javax.swing.Icon

interface XValueNode : Obsolescent {
  fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean)

  override val isObsolete: Boolean get() = false
}
