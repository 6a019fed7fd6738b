package org.jetbrains.completion.full.line.impl.providers

import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionDiagnosticsMockService
import org.jetbrains.completion.full.line.LocalInferenceType
import org.jetbrains.completion.full.line.LocalModelDescriptor
import org.jetbrains.completion.full.line.providers.FullLineCompletionClient
import org.jetbrains.completion.full.line.request.FullLineRequest

/**
 * The clients that can complete [request]: the responses mocked in the diagnostics window while there are some, then the
 * local model of its language, once it is on this machine.
 */
internal fun FullLineCompletionClient.Companion.getSuitable(request: FullLineRequest): List<FullLineCompletionClient> = listOfNotNull(
  MLCompletionDiagnosticsMockService.getInstance().mockedProposals.takeIf { it.isNotEmpty() }?.let(::MockedFullLineCompletionClient),
  LocalFullLineCompletionClient.create(LocalModelDescriptor(request.supporterHolder.language, LocalInferenceType.NATIVE_SERVER), request.logsContainer),
)
