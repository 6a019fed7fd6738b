/*
 * Passes the panel's Swing resize and move events on to its adapter; while no adapter is bound,
 * both events are ignored.
 */
package com.jetbrains.thinclient.lux.adapter

import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

/** Reports the panel's new size or position to the backend. */
internal class LuxPanelResizeListener(private val panel: LuxFrontendPanel) : ComponentAdapter() {
  override fun componentResized(e: ComponentEvent) {
    panel.adapter?.updateSizeForModel()
  }

  override fun componentMoved(e: ComponentEvent) {
    // A move is reported only while the panel is showing on screen.
    if (panel.isShowing) panel.adapter?.updatePositionForModel()
  }
}
