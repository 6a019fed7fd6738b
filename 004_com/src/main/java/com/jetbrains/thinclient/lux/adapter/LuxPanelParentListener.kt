package com.jetbrains.thinclient.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener

/** Reports the panel's position to the backend when it is shown in a new parent, while [lifetime] lasts. */
internal class LuxPanelParentListener(private val lifetime: Lifetime, private val panel: LuxFrontendPanel) : HierarchyListener {
  override fun hierarchyChanged(e: HierarchyEvent) {
    // Ignores events after the lifetime ends, and hierarchy changes other than a new parent.
    if (!lifetime.isAlive || (e.changeFlags and HierarchyEvent.PARENT_CHANGED.toLong()) == 0L) return
    // Only a panel shown on screen has a screen position to report.
    if (panel.isShowing) panel.adapter?.updatePositionForModel()
  }
}
