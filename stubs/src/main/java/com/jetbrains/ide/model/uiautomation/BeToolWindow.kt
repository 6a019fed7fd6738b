// Stand-in for the remote-development UI model of a tool window a client shows: its title, side, and state.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.OptProperty

class BeToolWindow(val title: BeLabel, val position: BeToolWindowPosition, val canCloseContents: Boolean, val sideTool: Boolean) {
  val state = OptProperty<BeToolWindowState>()
}
