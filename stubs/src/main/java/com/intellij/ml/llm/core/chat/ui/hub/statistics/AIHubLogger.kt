// Stand-in for the AI plugin's usage statistics of the AI hub: what was clicked, written to the log.
package com.intellij.ml.llm.core.chat.ui.hub.statistics

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

object AIHubLogger {
  enum class Action { COMPLETION_POLICY_FOCUSED, COMPLETION_POLICY_BALANCED, COMPLETION_POLICY_CREATIVE }

  private val LOG = Logger.getInstance(AIHubLogger::class.java)

  fun logHubActionsClicked(project: Project?, action: Action) = LOG.info("AI hub action $action in ${project?.name}")
}
