// Stand-in for the terminal plugin's connector that wraps another.
package org.jetbrains.plugins.terminal

import com.jediterm.terminal.TtyConnector

interface ProxyTtyConnector : TtyConnector {
  val connector: TtyConnector
}
