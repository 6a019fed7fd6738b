package com.intellij.ml.inline.completion.impl

import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogsContainer
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionSessionEventsReporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultiLinePolicies.toPolicy
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultiLinePolicy
import com.intellij.ml.inline.completion.impl.kit.MultilinePolicyType
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineConfiguration
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineConfigurator
import com.intellij.openapi.project.Project

/**
 * One completion request of a provider: the parameters read at the caret and the language kit that serves them.
 */
abstract class MLCompletionRequest(val parameters: MLCompletionParameters) {
  abstract val languageKit: MLCompletionLanguageKit

  /**
   * Looked up from the editor on every read.
   */
  val logsContainer: InlineCompletionLogsContainer?
    get() = InlineCompletionLogsContainer.get(parameters.editor)

  /**
   * Created on first use and then kept for this request.
   */
  internal val sessionLogger: MLCompletionSessionEventsReporter by lazy { MLCompletionSessionEventsReporter.create(parameters.inlineRequest) }

  /** The extra pipeline steps the configurators registered for the request's language. */
  val pipelineConfiguration: MLCompletionPipelineConfiguration by lazy { MLCompletionPipelineConfigurator.configure(parameters) }

  /**
   * Subclasses may override to give this request a policy other than the type's own.
   */
  open fun multiLinePolicy(type: MultilinePolicyType): MLCompletionMultiLinePolicy = type.toPolicy(this)

  /** What a model client reads of the request once it leaves the read action. */
  open class Snapshot internal constructor(val project: Project, internal val sessionLogger: MLCompletionSessionEventsReporter)
}
