package com.intellij.ml.llm.completion.cloud.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionProviderID
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogsContainer
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestion
import com.intellij.ide.PowerSaveMode
import com.intellij.internal.statistic.utils.getPluginInfo
import com.intellij.lang.Language
import com.intellij.ml.inline.completion.NightlySupport
import com.intellij.ml.inline.completion.impl.diagnostic.ClientSelected
import com.intellij.ml.inline.completion.impl.diagnostic.CompletionInvoked
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionSessionEventsReporter
import com.intellij.ml.inline.completion.impl.diagnostic.ResultProposals
import com.intellij.ml.inline.completion.impl.inline.MLInlineCompletionProvider
import com.intellij.ml.inline.completion.impl.lang.MLCompletionInjectedLangUtils
import com.intellij.ml.inline.completion.impl.thirdparty.MLCompletionThirdPartyConflictSupport
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.cloud.execution.CloudAvailabilityService
import com.intellij.ml.llm.completion.cloud.execution.CloudCompletionRequestExecutor
import com.intellij.ml.llm.completion.cloud.experiments.AIAExperimentFetcher
import com.intellij.ml.llm.completion.cloud.inline.removals.CloudCompletionOnRemovalTrigger
import com.intellij.ml.llm.completion.cloud.inline.removals.EditorRemovalsHistory
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.cloud.logs.CloudSpecificLogs
import com.intellij.ml.llm.completion.cloud.privacy.CompletionPrivacyUtils
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionSettings
import com.intellij.ml.llm.completion.impl.CloudCompletionAuthImpl
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry

import java.time.Instant
import java.util.concurrent.CancellationException

internal class CloudInlineCompletionProvider : MLInlineCompletionProvider() {
  override val id: InlineCompletionProviderID = InlineCompletionProviderID("CloudInlineCompletionProvider")

  override val providerPresentation: CloudInlineCompletionProviderPresentation = CloudInlineCompletionProviderPresentation

  override val insertHandler: CloudInlineCompletionInsertHandler = CloudInlineCompletionInsertHandler(id)

  override val suggestionUpdateManager = CloudSuggestionUpdateManager(id)

  override val debounce = CloudCompletionDebounce

  override fun isEnabled(event: InlineCompletionEvent): Boolean {
    if (!CloudCompletionSettings.getInstance().isEnabled.get()) return false
    if (CloudAvailabilityService.getInstance().shouldSkipDueToUnavailability()) return false
    if (PowerSaveMode.isEnabled()) return false
    if (MLCompletionThirdPartyConflictSupport.getInstance().conflictExists()) return false
    if (!isApplicableEvent(event)) return false

    val request = event.toRequest() ?: return false
    val language = MLCompletionInjectedLangUtils.getInjectedLanguageOrLanguage(request)
    val kit = CloudCompletionLanguageKit.get(language, request.getFileExtension())
    val languageSettings = kit?.languageSettings
    // A language kit alone is not enough: its settings must exist and be enabled. The language is
    // taken from the injected fragment when there is one.
    if (kit == null || languageSettings == null || !languageSettings.isEnabled) return false

    if (event is InlineCompletionEvent.Backspace &&
        !isApplicableBackspaceEvent(event.editor, language)
    ) return false

    // Operator precedence matters here: when the client is mocked by tests, the whole result is
    // true and the experimental-kit check is skipped. Otherwise the assistant must be allowed, the
    // user authenticated, the file not ignored for privacy, and the kit must not be experimental.
    return CloudCompletionClient.isMockedByTests()
           || (CloudCompletionAuthImpl.isAssistantAllowed(request.file.project) &&
               CloudCompletionAuthImpl.isAuthenticated() &&
               !CompletionPrivacyUtils.isIgnored(request.file)) &&
           !kit.isExperimental
  }

  /**
   * The debugger is allowed only on nightly builds, and only when the registry flag is set.
   */
  override fun allowForXDebugger(): Boolean = NightlySupport.isNightly() && Registry.`is`("completion.cloud.allowInXDebugger")

  override fun getEditorIfApplicable(event: InlineCompletionEvent): Editor? {
    // Backspace events only yield an editor when completion may trigger on typing. All other
    // events use the base rule.
    return if (event is InlineCompletionEvent.Backspace) event.editor.takeIf { canCompletionTriggerOnTyping() }
    else super.getEditorIfApplicable(event)
  }

  override suspend fun getSuggestionDebounced(request: InlineCompletionRequest): InlineCompletionSuggestion {
    onStarted(request)

    val logsContainer = InlineCompletionLogsContainer.get(request.editor)
    // Cloud logs sharing is turned on before the session logger is built over the same container.
    logsContainer?.setCloudLogsShare()
    val sessionLogger = MLCompletionSessionEventsReporter(
      request.requestId,
      logsContainer
    )
    try {
      sessionLogger.fire { CompletionInvoked(request, timestamp = Instant.now(), AIAExperimentFetcher.getInstance()?.getExperimentNumber(request.file.language)) }

      // When no cloud request can be built, the session is still closed with an empty
      // ResultProposals, so every CompletionInvoked gets a matching result event.
      val cloudRequest = CloudCompletionRequest.of(request) ?: run {
        sessionLogger.fire { ResultProposals(sessionProposals = emptyList(), Instant.now()) }
        return InlineCompletionSuggestion.Empty
      }

      onRequestInitialized(cloudRequest)

      return CloudInlineProgressIndicator(cloudRequest).displayDuring {
        // A missing client, a null executor result or a suggestion rejected by the UX check all
        // fall through to the elvis branch, which logs an empty proposal list and returns Empty.
        getClient(cloudRequest)?.run {
          CloudCompletionRequestExecutor(this).run(cloudRequest)?.let { suggestion ->
            checkUxCompatibilityAndGetSuggestion(suggestion, cloudRequest)
          }
        }
      } ?: run {
        sessionLogger.fire { ResultProposals(sessionProposals = emptyList(), Instant.now()) }
        InlineCompletionSuggestion.Empty
      }
    }
    catch (e: CancellationException) {
      sessionLogger.fire { ResultProposals(sessionProposals = emptyList(), Instant.now()) }
      throw e
    }
  }

  @Suppress("UnstableApiUsage")
  private suspend fun getClient(request: CloudCompletionRequest): CloudCompletionClient<*>? {
    val client = CloudCompletionClient.get(request)
    // The client choice is logged before the null check, so a missing client shows up in the
    // session log as a null name.
    request.sessionLogger.fire { ClientSelected(client?.name) }

    // A null client counts as a failure for CloudAvailabilityService. Repeated failures feed
    // shouldSkipDueToUnavailability, which isEnabled checks.
    if (client == null) {
      CloudAvailabilityService.getInstance().registerFailed()
      return null
    }

    // The client class and its plugin version are logged per request. Both are skipped when the
    // request has no logs container.
    request.logsContainer?.add(CloudSpecificLogs.ModelExecution.COMPLETION_CLIENT.with(client.javaClass))
    request.logsContainer?.add(CloudSpecificLogs.ModelExecution.LLM_PLUGIN_VERSION.with(getPluginInfo(client.javaClass).version))

    return client
  }

  private fun isApplicableBackspaceEvent(
    editor: Editor,
    language: Language,
  ): Boolean {
    // Removal history is read inside a read action. With no history, or no removed line, a
    // backspace never triggers completion.
    val removedLastLine = runReadAction {
      EditorRemovalsHistory.get(editor)?.lastRemovedLine
    } ?: return false
    return CloudCompletionOnRemovalTrigger.shouldTriggerOnRemoval(language, removedLastLine)
  }
}
