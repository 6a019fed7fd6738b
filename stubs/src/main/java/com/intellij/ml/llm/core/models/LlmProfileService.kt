// Stand-in for the AI plugin's list of what the AI gateway serves: its code-completion tasks and completion models.
package com.intellij.ml.llm.core.models

import ai.grazie.gen.tasks.code.complete.llm.fast.CodeCompleteFastTaskDescriptor
import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskDescriptor
import ai.grazie.gen.tasks.code.complete.slow.CodeCompleteSlowTaskDescriptor
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.MistralProfileIDs
import ai.grazie.model.task.id.TaskID
import com.intellij.openapi.components.Service

@Service
class LlmProfileService {
  suspend fun getAvailableTasks(): List<TaskID> =
    listOf(CodeCompleteFastTaskDescriptor.id, CodeCompleteSlowTaskDescriptor.id, CodeCompleteMellumTaskDescriptor.id)

  suspend fun getAvailableCompletionProfiles(): List<LLMProfileID> = listOf(MistralProfileIDs.Completion.codestral, ai.grazie.model.llm.profile.GoogleProfileIDs.Chat.geminiFlash1_5)
}
