/*
 * Supplies a cloud completion kit that applies to any language. Its default settings target
 * Language.ANY with the flag set to true, and context comes from the recently viewed collector.
 * Multiline suggestions are always allowed, and the string literal supporter is the EMPTY one.
 */
package com.intellij.ml.llm.completion.cloud.kit.universal

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.RecentlyViewedContextCollector
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKitBase
import com.intellij.openapi.components.service
import com.intellij.openapi.util.registry.Registry

internal class UniversalCloudCompletionKit : CloudCompletionLanguageKitBase() {
  override val defaultLanguageSettings: CloudCompletionKitSettings
    get() = CloudCompletionKitSettings(Language.ANY, true)

  override val contextCollector: ContextCollector by lazy { RecentlyViewedContextCollector }

  private val forceMellum: Boolean
    get() = Registry.`is`("completion.cloud.forceMellumForUnknownLanguages", false)

  /**
   * Mellum is preferred when the registry flag forceMellumForUnknownLanguages is on, or when the
   * MellumRouting service reports the request's language as known. With the flag off (its default)
   * and an unknown language, the result is false.
   */
  override fun prefersMellum(request: CloudCompletionRequest): Boolean {
    if (!forceMellum && !service<MellumRouting>().isLanguageKnown(request)) {
      return false
    }
    return true
  }

  override val multilineSupporter: MLCompletionMultilineSupporter
    get() = MLCompletionMultilineSupporter.ALWAYS

  override val stringLiteralSupporter: MLCompletionStringLiteralSupporter
    get() = MLCompletionStringLiteralSupporter.EMPTY
}
