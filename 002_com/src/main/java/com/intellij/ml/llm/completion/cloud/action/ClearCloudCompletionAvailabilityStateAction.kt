/*
 * Provides an action that is enabled and visible in every context, can run while indexes are being
 * built, and when performed records a success with the application-wide CloudAvailabilityService.
 */
package com.intellij.ml.llm.completion.cloud.action

import com.intellij.ml.llm.completion.cloud.execution.CloudAvailabilityService
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class ClearCloudCompletionAvailabilityStateAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = true
  }

  override fun actionPerformed(e: AnActionEvent) {
    CloudAvailabilityService.getInstance().registerSuccess()
  }
}
