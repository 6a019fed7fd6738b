package com.intellij.ml.llm.completion.cloud.settings

import com.intellij.ml.inline.completion.impl.kit.MultilinePolicyType
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest

/**
 * The multi-line policy of a cloud request: one forced in the registry; else a single line under the Focused policy,
 * the most relaxed one under Creative, and its language's under Balanced.
 */
object CloudCompletionMultiLinePolicy {
  fun forcedPolicyOrDefault(request: CloudCompletionRequest): MultilinePolicyType =
    FeatureToggles.forcedMultiLinePolicy ?: when (CloudCompletionSettings.getInstance().state.policy) {
      CloudCompletionPolicy.Focused -> MultilinePolicyType.DISABLED
      // Only Balanced consults the language kit; the other two policies ignore the language.
      CloudCompletionPolicy.Balanced -> request.languageKit.languageSettings.multilinePolicy
      CloudCompletionPolicy.Creative -> MultilinePolicyType.RELAXED_V2
    }
}
