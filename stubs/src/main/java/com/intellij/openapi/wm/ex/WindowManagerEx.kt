// Stand-in for the host platform's window manager: the frames that are showing.
package com.intellij.openapi.wm.ex

import java.awt.Frame
import javax.swing.JFrame

class WindowManagerEx private constructor() {
  fun findVisibleFrame(): JFrame? = Frame.getFrames().filterIsInstance<JFrame>().firstOrNull { it.isVisible }

  companion object {
    private val instance = WindowManagerEx()

    @JvmStatic fun getInstanceEx(): WindowManagerEx = instance
  }
}
