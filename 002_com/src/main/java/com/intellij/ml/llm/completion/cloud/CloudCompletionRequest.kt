/*
 * Turns an inline completion request into a cloud completion request, or into null when the caret
 * location must be skipped. The factory runs inside a read action: it resolves the language
 * (injected or host), looks up its language kit, builds the parameters and runs an ordered list of
 * skip checks, reporting any skip reason to the session events reporter. A built request can then
 * produce a Snapshot that fixes the multi-line decision, trigger event, kit and project for later
 * stages. The multi-line decision combines a forced or default policy type with the global
 * settings switch.
 */
package com.intellij.ml.llm.completion.cloud

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.configuration.MLCompletionSettings
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionLogger
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionSessionEventsReporter
import com.intellij.ml.inline.completion.impl.diagnostic.MultilineApplicability
import com.intellij.ml.inline.completion.impl.diagnostic.SkipReason
import com.intellij.ml.inline.completion.impl.inline.MLCompletionInlineCompletionUtils
import com.intellij.ml.inline.completion.impl.inline.MultiLineApplicabilityResult
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultiLinePolicies.toPolicy
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultiLinePolicy
import com.intellij.ml.inline.completion.impl.kit.MultilinePolicyType
import com.intellij.ml.inline.completion.impl.kit.MultilinePolicyType.DISABLED
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason.AI_IGNORE
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason.COMMENT
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason.DISABLED_LANGUAGE
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason.NOT_APPLICABLE
import com.intellij.ml.inline.completion.impl.lang.MLCompletionInjectedLangUtils
import com.intellij.ml.inline.completion.impl.lock.completionPipelineReadAction
import com.intellij.ml.llm.completion.cloud.inline.getFileExtension
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionMultiLinePolicy
import com.intellij.ml.llm.completion.cloud.settings.FeatureToggles
import com.intellij.ml.llm.completion.impl.CloudPrivacyImpl
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.annotations.TestOnly

/**
 * EN: Request dedicated to cloud completion.
 * It allows to eliminate runtime type checks and cast.
 */
class CloudCompletionRequest private constructor(
  parameters: MLCompletionParameters,
  override val languageKit: CloudCompletionLanguageKit
) : MLCompletionRequest(parameters) {

  companion object {
    /**
     * A getter, so every access builds a new logger wrapper rather than holding one instance.
     */
    private val logger get() = MLCompletionLogger(Logger.getInstance(CloudCompletionRequest::class.java))

    suspend fun of(request: InlineCompletionRequest): CloudCompletionRequest? = completionPipelineReadAction(request.editor) {
      val language: Language = MLCompletionInjectedLangUtils.getInjectedLanguageOrLanguage(request)
      // A missing kit throws IllegalArgumentException here instead of returning null.
      val languageKit = requireNotNull(CloudCompletionLanguageKit[language, request.getFileExtension()])

      val parameters = MLCompletionParameters.buildFrom(request, languageKit, language)

      // The first matching check decides; null means completion may go ahead.
      val skipReason = skipReason(parameters)
      if (skipReason != null) {
        MLCompletionSessionEventsReporter.create(request).fire { SkipReason(skipReason) }
        // Leaves the read-action lambda, so the factory returns null after the skip has been
        // reported.
        return@completionPipelineReadAction null
      }

      return@completionPipelineReadAction CloudCompletionRequest(parameters, languageKit)
    }

    /**
     * Builds the request without any skip checks or skip events, under a plain read action instead
     * of the completion pipeline one.
     */
    @TestOnly
    suspend fun ofUnsafe(request: InlineCompletionRequest): CloudCompletionRequest? = readAction {
      val language: Language = MLCompletionInjectedLangUtils.getInjectedLanguageOrLanguage(request)
      val languageKit = requireNotNull(CloudCompletionLanguageKit[language, request.getFileExtension()])
      CloudCompletionRequest(MLCompletionParameters.buildFrom(request, languageKit, language), languageKit)
    }

    /**
     * Checks run in a fixed order: privacy exclusion, then whether a kit exists for the accurate
     * language, then general location applicability, then the kit's own location check.
     */
    @RequiresReadLock
    private fun skipReason(parameters: MLCompletionParameters): SkipLocationReason? {
      if (CloudPrivacyImpl.isExcludedViaPrivacy(parameters.inlineRequest)) return AI_IGNORE

      // We want to complete only the languages that the user has enabled.
      val languageKit = CloudCompletionLanguageKit[parameters.accurateLanguage, parameters.inlineRequest.getFileExtension()]
                        ?: return DISABLED_LANGUAGE

      // The kit's mid-line invocation policy decides whether a caret in the middle of a line still
      // counts as an applicable location.
      if (!MLCompletionInlineCompletionUtils.isApplicableLocation(parameters.inlineRequest,
                                                                  languageKit.languageSettings.midLineInvocationPolicy)) return NOT_APPLICABLE

      // Runtime location check
      val languageSkipReason = languageKit.skipLocation.getReasonOrNull(parameters)
      // Custom extensions for cloud
      if (languageSkipReason == COMMENT &&
          FeatureToggles.completionInCommentsEnabled &&
          languageKit.languageSettings.textCompletionEnabled) {
        // A COMMENT reason is lifted only when both the comments toggle and the kit's text
        // completion are on; every other reason, or null, is returned unchanged.
        return null
      }
      return languageSkipReason
    }
  }

  /**
   * Taken from the file in the parameters when the request is built.
   */
  val project: Project = parameters.file.project

  class Snapshot internal constructor(
    val multiLine: MultiLineApplicabilityResult,
    val triggerEvent: InlineCompletionEvent,
    val languageKit: CloudCompletionLanguageKit,
    project: Project,
    sessionLogger: MLCompletionSessionEventsReporter
  ) : MLCompletionRequest.Snapshot(project, sessionLogger)

  /**
   * Each call re-runs the multi-line check and fires another MultilineApplicability event.
   */
  suspend fun snapshot(): Snapshot = Snapshot(
    isMultiLineSuitable(),
    parameters.inlineRequest.event,
    languageKit,
    project,
    sessionLogger
  )

  private suspend fun isMultiLineSuitable(): MultiLineApplicabilityResult {
    /**
     * The type comes from a forced policy if one is available for this request, otherwise from the
     * default.
     */
    val policyType: MultilinePolicyType = CloudCompletionMultiLinePolicy.forcedPolicyOrDefault(this)
    logger.debug("Multi-line policy type: $policyType")
    val result = multiLinePolicy(policyType).check()
    /**
     * Records the applicability result in the session events before it is returned to the
     * snapshot.
     */
    sessionLogger.fire { MultilineApplicability(result) }

    return result
  }

  /**
   * EN: Overriding with runtime state.
   */
  override fun multiLinePolicy(type: MultilinePolicyType): MLCompletionMultiLinePolicy {
    // When multi-line is switched off in settings, any requested type, forced ones included,
    // becomes DISABLED before it is turned into a policy.
    return (if (MLCompletionSettings.getInstance().state.multiLineAllowed) type else DISABLED).toPolicy(this)
  }
}
