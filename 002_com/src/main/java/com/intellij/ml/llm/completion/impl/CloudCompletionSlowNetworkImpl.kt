/*
 * Sends a slow code-completion task to the Grazie API gateway for a project and returns its
 * results as a stream. If no gateway client is available for the project, it returns an empty flow
 * instead of failing.
 */
package com.intellij.ml.llm.completion.impl

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.gen.tasks.code.complete.slow.CodeCompleteSlowTaskDescriptor
import ai.grazie.gen.tasks.code.complete.slow.CodeCompleteSlowTaskParams
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.id.TaskTag
import com.intellij.fullLine.api.CloudCompletionSlowNetworkAPI
import com.intellij.ml.llm.core.grazieAPI.GrazieApiClientImpl
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

object CloudCompletionSlowNetworkImpl : CloudCompletionSlowNetworkAPI<CodeCompleteSlowTaskParams, TaskStreamData> {
  override suspend fun sendSlowCompletionTask(project: Project, tag: String?, data: CodeCompleteSlowTaskParams): Flow<TaskStreamData> {
    val grazieClient: SuspendableAPIGatewayClient = GrazieApiClientImpl.grazieClient(project) ?: return emptyFlow()
    // The task descriptor builds the call data from the params. A null tag sends the task
    // untagged, and a non-null one is wrapped in TaskTag.
    return grazieClient.tasksWithStreamData().execute(CodeCompleteSlowTaskDescriptor.createCallData(data), if (tag != null) TaskTag(tag) else null)
  }
}
