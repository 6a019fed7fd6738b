/*
 * Returns the fixed proposals passed to the constructor, whatever the context, and builds contexts
 * that keep only the request snapshot.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.privacy.PString

class MockedCloudCompletionService(private val proposals: List<StreamingProposal>) : MainEditorCloudCompletionClient {
    override val name = "Mock"
    /**
     * Every call returns the same list.
     */
    override suspend fun getVariants(context: CloudCompletionContext): List<StreamingProposal> = proposals
    override suspend fun composeContext(request: CloudCompletionRequest): CloudCompletionContext {
        // Text fields and the list are empty; only request.snapshot() carries request data.
        return CloudCompletionContext(
            PString.EMPTY,
            PString.EMPTY, PString.EMPTY, emptyList(), request.snapshot()
        )
    }
}
