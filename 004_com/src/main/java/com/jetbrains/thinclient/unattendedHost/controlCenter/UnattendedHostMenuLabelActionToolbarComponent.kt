/*
 * Wraps the right action toolbar as an active component, handing back the toolbar's own component
 * after making it transparent and removing its border.
 */
package com.jetbrains.thinclient.unattendedHost.controlCenter

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.ui.ActiveComponent
import com.intellij.util.ui.JBUI

import javax.swing.JComponent

/**
 * Exposes the right action toolbar as a transparent, borderless active component.
 */
internal class UnattendedHostMenuLabelActionToolbarComponent(private val rightActionToolbar: ActionToolbar) : ActiveComponent.Adapter() {
  override fun getComponent(): JComponent {
    val rightActionToolbarComponent = rightActionToolbar.component
    // The toolbar's own component is changed in place rather than wrapped, so the caller receives
    // that same component.
    rightActionToolbarComponent.isOpaque = false
    rightActionToolbarComponent.border = JBUI.Borders.empty()
    return rightActionToolbarComponent
  }
}
