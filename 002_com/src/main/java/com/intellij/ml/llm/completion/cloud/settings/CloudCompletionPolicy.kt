package com.intellij.ml.llm.completion.cloud.settings

import com.intellij.ml.llm.completion.cloud.CloudCompletionBundle

/** How much a cloud suggestion may propose: a focused line, a balanced block or a creative longer piece. */
enum class CloudCompletionPolicy(private val key: String) {
  Focused("cloud.completion.policy.focused.name"),
  Balanced("cloud.completion.policy.balanced.name"),
  Creative("cloud.completion.policy.creative.name");

  /**
   * Looked up in the bundle on each call, so the name follows the current locale.
   */
  fun getDisplayName(): String = CloudCompletionBundle.message(key)
}
