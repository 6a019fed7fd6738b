/*
 * Shows each emitted AI availability state in the wizard's install area. The comment text is
 * replaced on every emission. Row visibility changes only while the panel is still in its BEGIN
 * state. The collector keeps no state; it writes into the panel and rows it was given.
 */
package com.intellij.llmInstaller.ui.wizard

import com.intellij.llmInstaller.LLMInstallerBundle
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.PlatformUtils
import javax.swing.JEditorPane
import kotlinx.coroutines.flow.FlowCollector

internal class AiAvailabilityStateCollector(
  private val installComment: JEditorPane,
  private val panel: LLMInstallerWizardPanel,
  private val organizationDisabledAiRow: Row,
  private val organizationDisabledViaServicesAiRow: Row,
  private val installButtonRow: Row,
) : FlowCollector<LLMInstallerWizardPanel.AiAvailabilityState> {

  override suspend fun emit(value: LLMInstallerWizardPanel.AiAvailabilityState) {
    // Both disabled states clear the comment by assigning null. The three usable states choose
    // between two trial messages.
    installComment.text = when (value) {
      LLMInstallerWizardPanel.AiAvailabilityState.VALIDATING -> LLMInstallerBundle.message("panel.activate.free.trial.checking.access")
      LLMInstallerWizardPanel.AiAvailabilityState.AIE_ENABLED,
      LLMInstallerWizardPanel.AiAvailabilityState.AVAILABLE,
      LLMInstallerWizardPanel.AiAvailabilityState.COMMUNITY -> 
        if (PlatformUtils.isPhpStorm() || PlatformUtils.isPyCharmCommunity() || PlatformUtils.isPyCharmPro() || Registry.`is`("llm.support.llm.15442"))
          LLMInstallerBundle.message("panel.activate.30.day.free.trial.available")
        else LLMInstallerBundle.message("panel.activate.free.trial.available")
      LLMInstallerWizardPanel.AiAvailabilityState.UNAVAILABLE,
      LLMInstallerWizardPanel.AiAvailabilityState.AIE_DISABLED -> null
    }
    // Once the panel has left BEGIN, the rows keep their current visibility, whatever state
    // arrives.
    if (panel.state.value == LLMInstallerWizardPanel.State.BEGIN) {
      val organizationDisabled = LLMInstallerWizardPanel.AiAvailabilityState.UNAVAILABLE == value
      organizationDisabledAiRow.visible(organizationDisabled)
      organizationDisabledViaServicesAiRow.visible(LLMInstallerWizardPanel.AiAvailabilityState.AIE_DISABLED == value)
      // The install row's visibility comes from the panel's isAiDisabled check, not from the two
      // cases above.
      installButtonRow.visible(!panel.isAiDisabled(value))
    }
  }
}
