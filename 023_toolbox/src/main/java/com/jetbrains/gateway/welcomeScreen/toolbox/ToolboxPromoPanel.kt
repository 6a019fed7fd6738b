/*
 * Builds a transparent promo banner with a Toolbox icon and title on the top row, and the
 * status-driven action link plus a learn-more browser link below it. BorderLayout places the top
 * row in NORTH and the links in CENTER.
 */
package com.jetbrains.gateway.welcomeScreen.toolbox

import com.intellij.icons.AllIcons
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.InlineBannerBase
import com.intellij.ui.components.BrowserLink
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.jetbrains.gateway.GatewayBundle
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope

class ToolboxPromoPanel(private val coroutineScope: CoroutineScope) : InlineBannerBase(EditorNotificationPanel.Status.Promo, gap, "") {
  init {
    isOpaque = false
    layout = BorderLayout(gap, gap)
    val topPanel = JPanel(FlowLayout(FlowLayout.LEFT, JBUI.scale(8), 0)).apply {
      isOpaque = false
      add(JBLabel(AllIcons.Nodes.Toolbox))
      add(JBLabel(GatewayBundle.message("toolbox.promo.title")))
    }

    val bottomPanel = JPanel(FlowLayout(FlowLayout.LEFT, JBUI.scale(16), 0)).apply {
      isOpaque = false
      // The banner's scope is passed on, so the link stops following status changes when that
      // scope ends.
      add(ToolboxDynamicActionLink(coroutineScope))
      add(BrowserLink(GatewayBundle.message("toolbox.promo.learn.mote.link.title"),
                      GatewayBundle.message("toolbox.promo.learn.more.link")))
    }
    add(topPanel, BorderLayout.NORTH)
    add(bottomPanel, BorderLayout.CENTER)
  }

}
