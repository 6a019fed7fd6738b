package com.intellij.ml.llm.completion.cloud.action

import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionPolicy

/** The actions of the AI hub that choose each completion policy. */
class CompletionPolicyFocusedAction : CompletionPolicyAction(CloudCompletionPolicy.Focused)

/**
 * These classes differ only by the policy they pass.
 */
class CompletionPolicyBalancedAction : CompletionPolicyAction(CloudCompletionPolicy.Balanced)

class CompletionPolicyCreativeAction : CompletionPolicyAction(CloudCompletionPolicy.Creative)
