/*
 * Asks the user once to enable usage statistics sending, at project startup. The plugin must be
 * unbundled and sending not already allowed. execute checks the skip conditions and reads the
 * default usage stats consent. Then, on the EDT, it records that the question was asked before
 * showing the dialog. The consent is saved only when the dialog ends with something other than
 * cancel.
 */
package org.jetbrains.completion.full.line.impl.platform.logs

import com.intellij.ide.gdpr.Consent
import com.intellij.ide.gdpr.ConsentOptions
import com.intellij.ide.util.PropertiesComponent
import com.intellij.internal.statistic.utils.StatisticsUploadAssistant
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.AppUIUtil
import com.intellij.ui.scale.JBUIScale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.completion.full.line.FullLinePluginInfo
import org.jetbrains.completion.full.line.impl.settings.FullLineBundle

internal class SendingLogsRequestActivity : ProjectActivity {
    companion object {
        private const val ALREADY_ASKED_PROPERTY = "full.line.logs.sending.asked"
    }

    override suspend fun execute(project: Project) {
        if (shouldSkip()) return

        // With no default consent there is nothing to ask. The asked flag stays unset, so a later
        // project opening checks again.
        val consent = ConsentOptions.getInstance().defaultUsageStatsConsent ?: return

        withContext(Dispatchers.EDT) {
            // The flag is set before the dialog is shown, so a cancelled or closed dialog is never
            // offered again.
            PropertiesComponent.getInstance().setValue(ALREADY_ASKED_PROPERTY, true)
            askToEnableSending(project, consent)
        }
    }

    private fun shouldSkip(): Boolean {
        return ApplicationManager.getApplication().isHeadlessEnvironment ||
            FullLinePluginInfo.isBundled ||
            StatisticsUploadAssistant.isSendAllowed() ||
            PropertiesComponent.getInstance().getBoolean(ALREADY_ASKED_PROPERTY)
    }

    private fun askToEnableSending(project: Project, consent: Consent) {
        val dialog = AskToEnableSendingDialog(project, consent)
        dialog.title = FullLineBundle.message("full.line.ask.for.logs.dialog.title")
        dialog.pack()
        // Adds 75 pixels to the packed height, scaled by JBUIScale so the extra room follows the
        // UI scale.
        dialog.setSize(dialog.window.width, dialog.window.height + JBUIScale.scale(75))
        dialog.show()

        val code = dialog.exitCode
        if (code == DialogWrapper.CANCEL_EXIT_CODE) return

        // OK derives an accepted consent. Any other exit code except cancel derives a declined
        // one.
        val updatedConsent = consent.derive(code == DialogWrapper.OK_EXIT_CODE)
        AppUIUtil.saveConsents(listOf(updatedConsent))
    }
}
