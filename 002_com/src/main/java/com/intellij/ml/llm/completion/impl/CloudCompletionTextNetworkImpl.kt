/*
 * Asks the project's held Grazie client for completion options for the given text and language. If
 * the client or any step of the call chain is null, it returns an empty array.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.fullLine.api.CloudCompletionTextNetworkAPI
import com.intellij.ml.llm.completion.cloud.client.mainEditor.CloudTextCompletionData
import com.intellij.openapi.project.Project

object CloudCompletionTextNetworkImpl : CloudCompletionTextNetworkAPI<CloudTextCompletionData> {
  override suspend fun sendTextCompletionsTask(project: Project, data: CloudTextCompletionData): Array<String> {
    val options = GrazieClientHolder.getInstance(project).get()?.trf()?.nlc()?.complete(data.string, data.language)?.options

    return options ?: emptyArray()
  }
}
