/*
 * Builds the policy submenu for the AI hub popup. Its label joins a fixed group title with the
 * name of the currently stored policy, it shows only to authenticated users, and its footer text
 * comes through GroupWithAdText.
 */
package com.intellij.ml.llm.completion.cloud.action

import com.intellij.llmInstaller.ui.LLMInstallerUIUtil
import com.intellij.llmInstaller.ui.hub.AIHubPopup
import com.intellij.ml.llm.completion.cloud.CloudCompletionBundle
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionPolicy
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionSettings
import com.intellij.ml.llm.completion.impl.CloudCompletionAuthImpl
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAware

class CompletionPolicyGroup : DefaultActionGroup(), DumbAware, AIHubPopup.GroupWithAdText {
  override fun update(e: AnActionEvent) {
    // The when covers all three policies, so adding a policy needs a new label here before this
    // compiles.
    val status = when (CloudCompletionSettings.getInstance().state.policy) {
      CloudCompletionPolicy.Creative -> CloudCompletionBundle.message("action.AIHub.CompletionPolicyCreative.text")
      CloudCompletionPolicy.Balanced -> CloudCompletionBundle.message("action.AIHub.CompletionPolicyBalanced.text")
      CloudCompletionPolicy.Focused -> CloudCompletionBundle.message("action.AIHub.CompletionPolicyFocused.text")
    }
    e.presentation.text = LLMInstallerUIUtil.appendTextAndComment(CloudCompletionBundle.message("group.AIHub.CompletionPolicy.text"), status)
    // Enabled and visible are both tied to authentication, so signed-out users do not see the
    // group at all.
    e.presentation.isEnabledAndVisible = CloudCompletionAuthImpl.isAuthenticated()
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun getAdText(): String = CloudCompletionBundle.message("group.AIHub.CompletionPolicy.footer")
}
