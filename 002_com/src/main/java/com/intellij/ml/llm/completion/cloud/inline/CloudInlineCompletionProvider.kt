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
  override val suggestionUpdateManager: CloudSuggestionUpdateManager = CloudSuggestionUpdateManager(id)
  override val debounce: CloudCompletionDebounce = CloudCompletionDebounce

  override fun isEnabled(event: InlineCompletionEvent): Boolean {
    if (!CloudCompletionSettings.getInstance().isEnabled.get()) {
      return false
    }
    // Cheap global checks come first so the per-request language lookup and auth checks run only
    // when completion could actually happen.
    if (CloudAvailabilityService.getInstance().shouldSkipDueToUnavailability()) {
      return false
    }

    if (PowerSaveMode.isEnabled()) {
      return false
    }

    if (MLCompletionThirdPartyConflictSupport.getInstance().conflictExists()) {
      return false
    }

    if (!isApplicableEvent(event)) {
      return false
    }

    // An event that cannot be turned into a request disables the provider rather than failing
    // later.
    val request = event.toRequest() ?: return false
    val language = MLCompletionInjectedLangUtils.getInjectedLanguageOrLanguage(request)
    val kit = CloudCompletionLanguageKit.get(language, request.fileExtension)
    val languageSettings = kit?.languageSettings
    // A language is served only when it has a kit, that kit has language settings, and those
    // settings are enabled; a missing kit or settings counts as disabled.
    if (kit == null || languageSettings == null || !languageSettings.isEnabled) {
      return false
    }

    // Backspace events pass only when the last removed line is known and the removal trigger
    // accepts it for this language; other events skip this check.
    if (event is InlineCompletionEvent.Backspace && !isApplicableBackspaceEvent(event.editor, language)) {
      return false
    }

    // Under test mocking, authentication, privacy and experimental-kit checks are bypassed so the
    // provider is enabled regardless of account state.
    if (CloudCompletionClient.isMockedByTests) return true
    if (!CloudCompletionAuthImpl.isAssistantAllowed(request.file.project) ||
        !CloudCompletionAuthImpl.isAuthenticated ||
        CompletionPrivacyUtils.isIgnored(request.file)) {
      return false
    }
    // Experimental language kits never enable the provider outside test mocking, even when their
    // language settings are on.
    return !kit.isExperimental
  }

  /**
   * Debugger editors are allowed only on nightly builds with the registry flag set.
   */
  override fun allowForXDebugger(): Boolean =
    NightlySupport.isNightly() && Registry.`is`("completion.cloud.allowInXDebugger")

  override fun getEditorIfApplicable(event: InlineCompletionEvent): Editor? {
    if (event is InlineCompletionEvent.Backspace) {
      // Backspace uses its own editor directly, gated on typing-triggered completion being
      // allowed, instead of the base class rule.
      return event.editor.takeIf { canCompletionTriggerOnTyping() }
    }
    return super.getEditorIfApplicable(event)
  }

  override suspend fun getSuggestionDebounced(request: InlineCompletionRequest): InlineCompletionSuggestion {
    onStarted(request)
    val logsContainer = InlineCompletionLogsContainer.get(request.editor)
    logsContainer?.setCloudLogsShare()

    val sessionLogger = MLCompletionSessionEventsReporter(request.requestId, logsContainer)
    try {
      sessionLogger.fire {
        CompletionInvoked(
          request,
          Instant.now(),
          AIAExperimentFetcher.getInstance()?.run { getExperimentNumber(request.file.language) }
        )
      }

      val cloudRequest = CloudCompletionRequest.of(request)
      // When the request cannot be built, an empty result is still reported before returning, so
      // the session log does not stop at the invocation event.
      if (cloudRequest == null) {
        sessionLogger.fire { ResultProposals(emptyList(), Instant.now()) }
        return InlineCompletionSuggestion.Empty
      }
      onRequestInitialized(cloudRequest)
      val indicator = CloudInlineProgressIndicator(cloudRequest)
      val suggestion = indicator.displayDuring {
        val client = getClient(cloudRequest) ?: return@displayDuring null
        client.getSuggestion(cloudRequest)
      }
      // A null from the indicator block means no client was found or the client gave nothing; both
      // are logged as an empty proposal list so every invoked session ends with a result event.
      return suggestion ?: run {
        sessionLogger.fire { ResultProposals(emptyList(), Instant.now()) }
        InlineCompletionSuggestion.Empty
      }
    }
    catch (e: CancellationException) {
      // a cancelled session still reports that nothing was proposed
      sessionLogger.fire { ResultProposals(emptyList(), Instant.now()) }
      // Rethrowing keeps coroutine cancellation propagating; swallowing it here would turn a
      // cancelled request into an ordinary empty result.
      throw e
    }
  }

  /**
   * Picks the client for the request and records which one was chosen; null means no client is
   * usable.
   */
  suspend fun getClient(request: CloudCompletionRequest): CloudCompletionClient<*>? {
    val completionClient = CloudCompletionClient.get(request)
    request.sessionLogger.fire { ClientSelected(completionClient?.name) }
    if (completionClient != null) {
      request.logsContainer?.add(CloudSpecificLogs.ModelExecution.COMPLETION_CLIENT.with(completionClient::class.java))
      request.logsContainer?.add(CloudSpecificLogs.ModelExecution.LLM_PLUGIN_VERSION.with(getPluginInfo(completionClient::class.java).version))
    } else {
      // A missing client counts as a failure for the availability service, which can later make
      // isEnabled skip requests.
      CloudAvailabilityService.getInstance().registerFailed()
    }
    return completionClient
  }

  private fun isApplicableBackspaceEvent(editor: Editor, language: Language): Boolean {
    // The removal history is read inside a read action; with no recorded removed line the
    // backspace does not trigger.
    val removedLastLine = runReadAction { EditorRemovalsHistory.get(editor)?.lastRemovedLine } ?: return false
    return CloudCompletionOnRemovalTrigger.shouldTriggerOnRemoval(language, removedLastLine)
  }
}
