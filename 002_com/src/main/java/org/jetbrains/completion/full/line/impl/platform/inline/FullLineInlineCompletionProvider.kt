/*
 * Decides whether full-line inline completion may run for an editor event and, after debouncing,
 * builds a suggestion from the first suitable completion client. isEnabled rejects power-save
 * mode, third-party conflicts, unsupported remote development, inapplicable events, languages
 * turned off in settings, integration tests and incompatible hardware. getSuggestionDebounced runs
 * the client call alongside a delay that holds the proposal back until the language's minimal
 * display time has passed. It then drops any proposal that took longer than the silent-computation
 * threshold. Session events are logged at invocation, client selection and result, and a cancelled
 * request also logs an empty result.
 */
package org.jetbrains.completion.full.line.impl.platform.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionProviderID
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogsContainer
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestion
import com.intellij.ide.PowerSaveMode
import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.diagnostic.ClientSelected
import com.intellij.ml.inline.completion.impl.diagnostic.CompletionInvoked
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionSessionEventsReporter
import com.intellij.ml.inline.completion.impl.diagnostic.ResultProposals
import com.intellij.ml.inline.completion.impl.diagnostic.SilentCompletion
import com.intellij.ml.inline.completion.impl.inline.MLCompletionInsertHandler
import com.intellij.ml.inline.completion.impl.inline.MLCompletionSuggestionUpdateManager
import com.intellij.ml.inline.completion.impl.inline.MLInlineCompletionProvider
import com.intellij.ml.inline.completion.impl.lang.MLCompletionInjectedLangUtils
import com.intellij.ml.inline.completion.impl.thirdparty.MLCompletionThirdPartyConflictSupport
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.util.application
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import org.jetbrains.completion.full.line.FullLinePluginInfo
import org.jetbrains.completion.full.line.experiments.FullLineExperimentFetcher
import org.jetbrains.completion.full.line.impl.hardware.FullLineHardwareInfoService
import org.jetbrains.completion.full.line.impl.providers.getSuitable
import org.jetbrains.completion.full.line.providers.FullLineCompletionClient
import org.jetbrains.completion.full.line.request.FullLineRequest
import org.jetbrains.completion.full.line.settings.FullLineSettings

class FullLineInlineCompletionProvider : MLInlineCompletionProvider() {
    override val id: InlineCompletionProviderID = InlineCompletionProviderID("FullLineInlineCompletionProvider")

    override val providerPresentation: FullLineInlineCompletionProviderPresentation = FullLineInlineCompletionProviderPresentation()

    override val insertHandler: MLCompletionInsertHandler = FullLineInlineCompletionInsertHandler(id, null)

    override val suggestionUpdateManager: MLCompletionSuggestionUpdateManager = FullLineSuggestionUpdateManager(id, null)

    override fun isEnabled(event: InlineCompletionEvent): Boolean {
        if (PowerSaveMode.isEnabled()) return false
        if (MLCompletionThirdPartyConflictSupport.getInstance().conflictExists()) return false
        if (FullLinePluginInfo.isInUnsupportedRemoteDevelopmentMode()) return false
        if (!isApplicableEvent(event)) return false

        // An event that yields no request disables completion; the settings check uses the
        // injected language when there is one.
        val request = event.toRequest() ?: return false
        val language = MLCompletionInjectedLangUtils.getInjectedLanguageOrLanguage(request)
        if (!FullLineSettings.getInstance().isEnabled(language)) return false

        if (disabledDueIntegrationTest()) {
            return false
        }

        return isCompatibleHardware()
    }

    override val debounce: FullLineCompletionDebounce = FullLineCompletionDebounce

    override suspend fun getSuggestionDebounced(request: InlineCompletionRequest): InlineCompletionSuggestion {
        onStarted(request)
        val sessionLogger = MLCompletionSessionEventsReporter(request.requestId, InlineCompletionLogsContainer.get(request.editor))
        try {
            val experimentVersion: Int? = FullLineExperimentFetcher.getInstance()?.getExperimentNumber(request.file.language)
            sessionLogger.fire { CompletionInvoked(request, Instant.now(), experimentVersion) }

            // Timing for the silent-completion check starts before the full-line request is built,
            // so building time counts toward the threshold.
            val debounceStartTime = System.currentTimeMillis()
            // When no full-line request can be built, an empty suggestion is returned and no
            // result event is logged.
            val flRequest = FullLineRequest.of(request) ?: return InlineCompletionSuggestion.Empty

            onRequestInitialized(flRequest)

            // the proposal is not shown before the language's minimal display time has passed
            val completion: AnalyzedMLCompletionProposal? = coroutineScope {
                val client = getClient(flRequest) ?: return@coroutineScope null
                // The delay runs at the same time as the client call, so the proposal arrives
                // after whichever takes longer: a 120 ms completion with a 200 ms minimal delay is
                // returned at about 200 ms. With no client, the scope returns null without
                // waiting.
                val minimalDelay = async { delay(getMinimalDuration(flRequest)) }
                client.getCompletion(flRequest).also { minimalDelay.await() }
            }

            // A proposal whose total elapsed time exceeds the silent threshold is logged as silent
            // and then discarded like a null completion.
            val silentCompletion = (System.currentTimeMillis() - debounceStartTime).milliseconds >
                    FullLineSettings.getInstance().silentComputationAfter()

            if (silentCompletion) sessionLogger.fire { SilentCompletion }

            if (completion == null || silentCompletion) {
                sessionLogger.fire { ResultProposals(emptyList(), Instant.now()) }
                return InlineCompletionSuggestion.Empty
            }

            return checkUxCompatibilityAndGetSuggestion(completion, flRequest)
        } catch (e: CancellationException) {
            sessionLogger.fire { ResultProposals(emptyList(), Instant.now()) }
            throw e
        }
    }

    /**
     * Takes the first suitable client and logs its name, or logs null when no client is suitable.
     */
    private fun getClient(request: FullLineRequest) = FullLineCompletionClient
        .getSuitable(request)
        .firstOrNull()
        .also { request.sessionLogger.fire { ClientSelected(it?.name) } }

    /**
     * Any compatibility state other than COMPATIBLE disables completion, except in unit-test mode.
     */
    private fun isCompatibleHardware(): Boolean {
        val hardwareInfoService = FullLineHardwareInfoService.getInstance()
        return (
            hardwareInfoService.compatibilityStateOrCheckAsync == FullLineHardwareInfoService.CompatibilityState.COMPATIBLE ||
                application.isUnitTestMode
            )
    }

    private fun getMinimalDuration(request: FullLineRequest): Duration {
        val inlinePolicy = request.supporterHolder.supporter.languageSettings.inlineDebouncePolicy
        // The minimal delay is only the part of minTimeToShowMs not already spent in the
        // invocation debounce. With 300 ms to show and 100 ms before invocation it is 200 ms, and
        // it is clamped to zero when the debounce is longer.
        return max(0, inlinePolicy.minTimeToShowMs - inlinePolicy.delayBeforeInvocationMs).milliseconds
    }

    /**
     * Returns true only inside an integration test where the setting does not force completion on
     * and the quality-gates environment variable is not set.
     */
    private fun disabledDueIntegrationTest(): Boolean {
        if (FullLineSettings.getInstance().isEnabledInIntegrationTest) {
            return false
        }

        // turn on completion in the quality gates
        if (System.getenv("TEAMCITY_QUALITY_GATES") != null) {
            return false
        }

        return ApplicationManagerEx.isInIntegrationTest()
    }
}
