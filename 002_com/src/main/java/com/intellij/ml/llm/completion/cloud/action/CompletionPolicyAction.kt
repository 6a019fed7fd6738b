/*
 * Defines a closed family of toggle actions, each bound to one CloudCompletionPolicy, that read
 * and write the policy stored in the shared CloudCompletionSettings state. An action shows as
 * selected when the stored policy equals its own. Performing it stores its policy and logs a
 * matching AI hub click event, and the popup always closes afterwards.
 */
package com.intellij.ml.llm.completion.cloud.action

import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionPolicy
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionSettings
import com.intellij.ml.llm.core.chat.ui.hub.statistics.AIHubLogger
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.KeepPopupOnPerform
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.DumbAware

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
sealed class CompletionPolicyAction(private val actionPolicy: CloudCompletionPolicy) : ToggleAction(), DumbAware {
  /**
   * Backed directly by the settings state, so every instance sees the current policy and no copy
   * is cached here.
   */
  private var cloudCompletionPolicy: CloudCompletionPolicy
    get() = CloudCompletionSettings.getInstance().state.policy
    set(value) {
      CloudCompletionSettings.getInstance().state.policy = value
    }

  init {
    templatePresentation.keepPopupOnPerform = KeepPopupOnPerform.Never
  }

  override fun actionPerformed(e: AnActionEvent) {
    cloudCompletionPolicy = actionPolicy
    val action: AIHubLogger.Action = when (actionPolicy) {
      CloudCompletionPolicy.Focused -> AIHubLogger.Action.COMPLETION_POLICY_FOCUSED
      CloudCompletionPolicy.Balanced -> AIHubLogger.Action.COMPLETION_POLICY_BALANCED
      CloudCompletionPolicy.Creative -> AIHubLogger.Action.COMPLETION_POLICY_CREATIVE
    }
    AIHubLogger.logHubActionsClicked(
      project = e.project,
      action = action,
    )
  }


  override fun isSelected(e: AnActionEvent): Boolean {
    return cloudCompletionPolicy == actionPolicy
  }

  /**
   * The requested state is ignored, because choosing an item always makes its policy current, so a
   * selected item cannot be toggled off.
   */
  override fun setSelected(e: AnActionEvent, state: Boolean) {
    cloudCompletionPolicy = actionPolicy
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
