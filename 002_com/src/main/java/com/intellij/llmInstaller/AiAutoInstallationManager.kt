/*
 * Runs when a project starts up. It may show the AI assistant tool window, starts auto-enable if a
 * stored terms-accepted flag was set, then collects non-null licensing states into an
 * AiAutoInstallationCollector.
 */
package com.intellij.llmInstaller

import com.intellij.ide.Prefs
import com.intellij.llmInstaller.api.AiToolWindowService
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filterNotNull

internal class AiAutoInstallationManager: ProjectActivity{
  override suspend fun execute(project: Project) {
    if (shouldForceShowAssistant()) {
      // The tool window is fetched and shown on the EDT; a null window is skipped.
      withContext(Dispatchers.EDT) {
        service<AiToolWindowService>().getToolWindow(project)?.show()
      }
    }
    // do that once: new projects must not be processed in the same way
    if (readAndResetAiTermsAcceptedProperty()) {
      AiAutoEnableManager.getInstance(project).launchAutoEnable()
    }

    // Collection runs in the scope from getScope, so it continues after execute returns.
    getScope(project).launch {
      licensingFacadeStateIn(this).filterNotNull().collect(AiAutoInstallationCollector(this@AiAutoInstallationManager,project))
    }
  }

  private fun readAndResetAiTermsAcceptedProperty(): Boolean {
    val aiTermsAcceptedKey = LicenseAiNonCommercialUtil.getAiTermsAcceptedKey()
    val property = Prefs.getBoolean(aiTermsAcceptedKey, false)
    // The key is removed right after reading, so later startups read false unless the flag is
    // stored again.
    Prefs.remove(aiTermsAcceptedKey)
    return property
  }

  companion object {
    internal val LOG = thisLogger()
  }
}
