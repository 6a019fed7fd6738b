package com.intellij.cwm.plugin.toolbar

import kotlinx.coroutines.CoroutineScope
import javax.swing.JButton

/** The UI-thread step that enables or disables the start-session [button]. */
internal fun startSessionEdtAction(button: JButton, canStart: Boolean): suspend CoroutineScope.() -> Unit = {
  button.isEnabled = canStart
}
