/*
 * Gives main-editor cloud clients default members: the implementing class's simple name as their
 * name, and a context built from the request by the shared composer.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext

/** A cloud client of the main editor: it completes with a [CloudCompletionContext]. */
interface MainEditorCloudCompletionClient : CloudCompletionClient<CloudCompletionContext> {
  /**
   * Clients may override this with a fixed name, as the fast-task client does.
   */
  override val name: String get() = javaClass.simpleName

  override suspend fun composeContext(request: CloudCompletionRequest): CloudCompletionContext? = CloudCompletionContext.composeFrom(request)
}
