/*
 * Sends a Mellum code completion task for a project and returns the streamed task data as a flow,
 * or an empty flow when no client exists.
 */
package com.intellij.ml.llm.completion.impl

import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskDescriptor
import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskParams
import ai.grazie.model.task.data.v3.TaskStreamData
import com.intellij.fullLine.api.CloudCompletionMellumNetworkAPI
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

object CloudCompletionMellumNetworkImpl : CloudCompletionMellumNetworkAPI<CodeCompleteMellumTaskParams, TaskStreamData> {
  override suspend fun sendMellumCompletionTask(
    project: Project,
    params: CodeCompleteMellumTaskParams,
  ): Flow<TaskStreamData> {
    // Unlike the fast path, this gets the client from the project's GrazieClientHolder instance.
    val client = GrazieClientHolder.getInstance(project).get() ?: return emptyFlow()
    val taskCall = CodeCompleteMellumTaskDescriptor.createCallData(params)
    // No task tag is passed with this call.
    return client.tasksWithStreamData().execute(taskCall)
  }
}
