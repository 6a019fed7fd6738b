// Stand-in for the backend's window that hosts a component moved out of its place for remote UI; it is disposed
// when its lifetime ends.
package com.jetbrains.rdserver.lux.awt

import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter
import java.awt.Component
import java.awt.Container
import java.awt.Window
import javax.swing.JWindow

class LuxHostPanelWindow(lifetime: Lifetime, owner: Window?, component: Component, realParent: Container?, val layoutSource: LuxLayoutSource) :
  JWindow(owner), LuxWindowWithAdapter {
  override val adapter = LuxPanelAdapter(this)

  init {
    contentPane.add(component)
    lifetime.onTermination { adapter.lifetime.terminate() }
  }
}
