// Stand-in for the AI plugin's settings helpers: opening its page, the note that completion is off, the button that
// activates the AI assistant (which needs an AI licence: it tells so and does nothing more).
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.core.isAssistantAllowed
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import javax.swing.JButton

object LLMConfigurableUtils {
  private val LOG = Logger.getInstance(LLMConfigurableUtils::class.java)

  fun navigateToConfigurable(configurable: Class<*>) = LOG.info("Open settings page ${configurable.simpleName}")

  fun listenToCompletionDisabled(panel: Panel) {
    val off = !LLMSettingsManager.getInstance().state.isInlineCompletionEnabled
    panel.row { label("Inline completion is off in the AI Assistant settings").applyToComponent { isVisible = off } }
  }

  fun llmActivationButton(row: Row, project: (JButton) -> Project?) {
    row.button("Activate AI Assistant") { event ->
      val button = event.source as JButton
      button.toolTipText = if (isAssistantAllowed(project(button))) null else "An AI licence is needed"
    }
  }
}
