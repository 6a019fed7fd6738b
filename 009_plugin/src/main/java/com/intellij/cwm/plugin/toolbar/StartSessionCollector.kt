/*
 * Collects Boolean values from a flow and, when a check passes, runs an action built from the
 * button and that value on the Swing event thread.
 */
package com.intellij.cwm.plugin.toolbar

import com.intellij.openapi.application.EDT
import javax.swing.JButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * The expected text is fixed at construction, so emit skips values once the button shows other
 * text.
 */
internal class StartSessionCollector(
	private val startSessionText: String,
	private val button: JButton
) : FlowCollector<Boolean> {
	/**
	 * Values that fail the check are dropped, not queued.
	 */
	override suspend fun emit(value: Boolean) {
		// Only update the button while it still shows the start-session text
		if ((CWMHostPopupHandlerNewUI.stateFlag() && startSessionText == button.getText())) withContext(Dispatchers.EDT, block = startSessionEdtAction(
			button,
			value
		))
	}
}
