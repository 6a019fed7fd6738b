package com.intellij.clouds.docker.gateway

import com.jetbrains.gateway.api.GatewayUI
import java.awt.Window
import javax.swing.JDialog

/**
 * Leaving the deployment UI: the dialog it runs in is closed, or else the welcome screen is reset.
 */
object GatewayUiUtils {
  /**
   * Disposes every showing dialog, not only the deployment's. onEach runs before the check, so all
   * are closed. True if any was.
   */
  private fun closeDialog(): Boolean =
    Window.getWindows().filterIsInstance<JDialog>().filter { it.isShowing }.onEach { it.dispose() }.isNotEmpty()

  /**
   * The welcome screen is reset only when no dialog was showing.
   */
  fun closeDialogOrWelcomeScreen() {
    if (!closeDialog()) GatewayUI.getInstance().reset()
  }

  fun closeDialogOrResetWelcomeScreen() {
    if (!closeDialog()) GatewayUI.getInstance().reset()
  }
}
