/*
 * Routes cloud completion requests typed in a debugger evaluation editor to XDebuggerClient,
 * provided that client's profile is among the offered profiles.
 */
package com.intellij.ml.llm.xdebugger.completion

import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.selection.ClientSelectionStrategy

class XDebuggerSelectionStrategy : ClientSelectionStrategy() {
  override suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID>): Boolean {
    return InlineCompletionEditorType.get(request.parameters.editor) == InlineCompletionEditorType.XDEBUGGER
  }

  /**
   * Yields null when the profiles list lacks the client's profile; an empty list, for example,
   * gives null even for a debugger editor.
   */
  override suspend fun resolveClient(request: CloudCompletionRequest, profiles: List<LLMProfileID>): XDebuggerClient? =
    XDebuggerClient.takeIf { it.profileId in profiles }
}
