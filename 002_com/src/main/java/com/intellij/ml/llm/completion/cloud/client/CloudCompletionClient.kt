/*
 * Resolves which completion client serves a cloud request. A registered test client wins over a
 * diagnostics mock, and the mock wins over normal model selection. The test client lives in a
 * companion field that registerTestClient sets and the given Disposable clears.
 */
package com.intellij.ml.llm.completion.cloud.client

import com.intellij.ml.inline.completion.execution.MLCompletionClient
import com.intellij.ml.inline.completion.execution.MLCompletionContext
import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionDiagnosticsMockService
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.mainEditor.MockedCloudCompletionService
import com.intellij.ml.llm.completion.cloud.client.selection.ModelClientSelector
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.util.application

import org.jetbrains.annotations.TestOnly

interface CloudCompletionClient<Context : MLCompletionContext> :
  MLCompletionClient<Context, CloudCompletionRequest> {
  suspend fun getVariants(context: Context): List<StreamingProposal>

  companion object {
    // Null can come only from ModelClientSelector, since both earlier branches return a client.
    suspend fun get(request: CloudCompletionRequest): CloudCompletionClient<*>? {
      testClient?.let { return it }

      val mockedResponse = MLCompletionDiagnosticsMockService.getInstance().mockedResponse
      if (mockedResponse != null) {
        return MockedCloudCompletionService(mockedResponse)
      }

      return ModelClientSelector.select(request)
    }

    @TestOnly
    fun registerTestClient(provider: CloudCompletionClient<*>, disposable: Disposable) {
      // Only one test client may be registered at a time, and a second registration before
      // disposal throws IllegalStateException.
      check(testClient == null)
      testClient = provider
      disposable.whenDisposed {
        testClient = null
      }
    }

    fun isMockedByTests(): Boolean {
      // Outside unit test mode this is false even when a client was registered.
      return application.isUnitTestMode && testClient != null
    }

    private var testClient: CloudCompletionClient<*>? = null
  }
}
