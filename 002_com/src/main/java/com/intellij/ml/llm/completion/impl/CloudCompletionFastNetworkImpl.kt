/*
 * Sends a fast code completion task to the Grazie API for a project and returns the streamed task
 * data as a flow that the caller collects.
 */
package com.intellij.ml.llm.completion.impl

import ai.grazie.gen.tasks.code.complete.llm.fast.CodeCompleteFastTaskDescriptor
import ai.grazie.gen.tasks.code.complete.llm.fast.CodeCompleteFastTaskParams
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.id.TaskTag
import com.intellij.fullLine.api.CloudCompletionFastNetworkAPI
import com.intellij.ml.llm.core.grazieAPI.GrazieApiClientImpl
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

object CloudCompletionFastNetworkImpl : CloudCompletionFastNetworkAPI<CodeCompleteFastTaskParams, TaskStreamData> {
  override suspend fun sendFastCompletionTask(project: Project,
                                              tag: String?,
                                              data: CodeCompleteFastTaskParams): Flow<TaskStreamData> {
    // If the project has no client, the caller gets a flow that completes at once with no items
    // instead of an error.
    val client = GrazieApiClientImpl.grazieClient(project) ?: return emptyFlow()
    val taskCall = CodeCompleteFastTaskDescriptor.createCallData(data)
    // A null tag stays null; a non-null tag is wrapped, so "abc" becomes TaskTag("abc").
    return client.tasksWithStreamData().execute(taskCall, tag?.let { TaskTag(it) })
  }
}
