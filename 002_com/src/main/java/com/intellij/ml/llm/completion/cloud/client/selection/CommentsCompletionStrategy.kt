/*
 * Sends comment completion requests to GrazieProCompletionClient when both comment-related feature
 * toggles are on and the request's parameters mark it as a comment.
 */
package com.intellij.ml.llm.completion.cloud.client.selection

import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.cloud.client.mainEditor.GrazieProCompletionClient
import com.intellij.ml.llm.completion.cloud.settings.FeatureToggles

internal class CommentsCompletionStrategy : ClientSelectionStrategy() {
  override suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID>): Boolean {
    // All three conditions must hold, and the profile list is ignored; if either toggle is off, a
    // comment request is left to the other registered strategies.
    return FeatureToggles.completionInCommentsEnabled &&
           FeatureToggles.useGrazieForTextCompletionInComments &&
           request.parameters.isComment
  }

  override suspend fun resolveClient(request: CloudCompletionRequest, profiles: List<LLMProfileID>): CloudCompletionClient<*> {
    return GrazieProCompletionClient
  }
}
