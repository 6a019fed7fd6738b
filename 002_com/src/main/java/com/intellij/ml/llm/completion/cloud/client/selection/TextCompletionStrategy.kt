/*
 * Sends completion in plain-text files to GrazieProCompletionClient, applying only when the
 * text-file completion toggle and the Grazie-for-text toggle are both on and the request's file
 * has PlainTextFileType.
 */
package com.intellij.ml.llm.completion.cloud.client.selection

import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.cloud.client.mainEditor.GrazieProCompletionClient
import com.intellij.ml.llm.completion.cloud.settings.FeatureToggles
import com.intellij.openapi.fileTypes.PlainTextFileType

internal class TextCompletionStrategy : ClientSelectionStrategy() {
  override suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID>): Boolean {
    // The profile list is ignored; applicability depends only on the two toggles and the file
    // type.
    return isApplicableForText(request)
  }

  override suspend fun resolveClient(request: CloudCompletionRequest, profiles: List<LLMProfileID>): CloudCompletionClient<*> {
    return GrazieProCompletionClient
  }

  private fun isApplicableForText(request: CloudCompletionRequest): Boolean {
    // Files of any other file type never apply, whatever the toggles are set to.
    return FeatureToggles.completionInTextFileEnabled &&
           FeatureToggles.useGrazieForTextCompletionInText &&
           request.parameters.file.fileType is PlainTextFileType
  }
}
