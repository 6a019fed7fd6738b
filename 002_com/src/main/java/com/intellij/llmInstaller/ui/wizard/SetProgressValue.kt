/*
 * Extension that puts the given value into the wizard panel's progress bar.
 */
package com.intellij.llmInstaller.ui.wizard

suspend fun LLMInstallerWizardPanel.setProgressValue(progressValue: Int) {
  progressBar.value = progressValue
}
