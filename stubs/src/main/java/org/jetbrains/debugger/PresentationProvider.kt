// Stand-in for the JavaScript debugger core's value that presents itself.
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.XValueNode
import javax.swing.Icon

interface PresentationProvider {
  /** True when the value set the node's presentation. */
  fun computePresentation(node: XValueNode, icon: Icon): Boolean
}
