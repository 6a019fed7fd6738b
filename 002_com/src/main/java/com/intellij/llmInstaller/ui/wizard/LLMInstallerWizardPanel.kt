/*
 * Shows the enable offer and reflects AI availability: the button sets state to ENABLING and
 * launches the project's auto-enable manager, while a coroutine in the project's installer scope
 * waits for the licence and sets availability once; a collector applies each value to the rows on
 * the UI thread.
 */
package com.intellij.llmInstaller.ui.wizard

import com.intellij.llmInstaller.AiAutoEnableManager
import com.intellij.llmInstaller.LLMInstallerAIAssistantBranding
import com.intellij.llmInstaller.LLMInstallerBundle
import com.intellij.llmInstaller.api.AiDisabledProjectMarkerService
import com.intellij.llmInstaller.getScope
import com.intellij.llmInstaller.licensingFacadeStateIn
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.PlatformUtils
import java.awt.BorderLayout
import javax.swing.JEditorPane
import javax.swing.JPanel
import javax.swing.JProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The assistant's tool window before the AI plugin is enabled: what AI access the user has, and a button to enable it. */
class LLMInstallerWizardPanel(private val project: Project) : JPanel(BorderLayout()) {
  enum class State { BEGIN, ENABLING }

  enum class AiAvailabilityState { VALIDATING, AIE_ENABLED, AVAILABLE, COMMUNITY, UNAVAILABLE, AIE_DISABLED }

  /**
   * Only this panel changes the state; outside code gets it read-only through state.
   */
  private val stateFlow = MutableStateFlow(State.BEGIN)
  val state: StateFlow<State> get() = stateFlow
  /**
   * Starts at VALIDATING until the licence is known; it is public and mutable, so other code may
   * set it too.
   */
  val availability: MutableStateFlow<AiAvailabilityState> = MutableStateFlow(AiAvailabilityState.VALIDATING)
  val progressBar: JProgressBar = JProgressBar(0, 100)

  fun isAiDisabled(value: AiAvailabilityState): Boolean =
    value == AiAvailabilityState.UNAVAILABLE || value == AiAvailabilityState.AIE_DISABLED

  init {
    // These locals capture components from inside the builder, so the collector can be handed them
    // once the panel is built.
    lateinit var installComment: JEditorPane
    lateinit var organizationDisabledAiRow: Row
    lateinit var organizationDisabledViaServicesAiRow: Row
    lateinit var installButtonRow: Row
    add(panel {
      row { text(LLMInstallerBundle.message("toolwindow.install.title", LLMInstallerAIAssistantBranding.Name)) }
      organizationDisabledAiRow = row { text(LLMInstallerBundle.message("wizard.ai.unavailable")) }.visible(false)
      organizationDisabledViaServicesAiRow = row { text(LLMInstallerBundle.message("wizard.ai.disabled.for.project")) }.visible(false)
      installButtonRow = row {
        button(LLMInstallerBundle.message("wizard.install")) {
          stateFlow.value = State.ENABLING
          AiAutoEnableManager.getInstance(project).launchAutoEnable()
        }
      }
      row { installComment = text("").component }
      row { cell(progressBar) }
    }, BorderLayout.CENTER)
    val collector = AiAvailabilityStateCollector(installComment, this, organizationDisabledAiRow, organizationDisabledViaServicesAiRow, installButtonRow)
    getScope(project).launch {
      // Collection starts on the UI thread in a child coroutine before the licence wait, so the
      // collector receives VALIDATING at once.
      launch(Dispatchers.EDT) { availability.collect(collector) }
      // Waits for the first non-null licence state; until one arrives, nothing below runs.
      val license = licensingFacadeStateIn(this).filterNotNull().first()
      // The checks run in order, so the project's opt-out marker wins: a project with the marker
      // file gets AIE_DISABLED even when the licence makes AI available.
      availability.value = when {
        AiDisabledProjectMarkerService.getInstance().findMarkerFile(project) != null -> AiAvailabilityState.AIE_DISABLED
        license.aiAvailable -> AiAvailabilityState.AIE_ENABLED
        PlatformUtils.isCommunityEdition() -> AiAvailabilityState.COMMUNITY
        else -> AiAvailabilityState.AVAILABLE
      }
    }
  }
}
