package org.jetbrains.completion.full.line.impl.providers

import org.jetbrains.completion.full.line.LocalInferenceType
import org.jetbrains.completion.full.line.LocalModelDescriptor
import org.jetbrains.completion.full.line.providers.FullLineCompletionClient
import org.jetbrains.completion.full.line.request.FullLineRequest

/** The clients that can complete [request]: the local model of its language, once it is on this machine. */
internal fun FullLineCompletionClient.Companion.getSuitable(request: FullLineRequest): List<FullLineCompletionClient> =
  listOfNotNull(LocalFullLineCompletionClient.create(LocalModelDescriptor(request.supporterHolder.language, LocalInferenceType.NATIVE_SERVER), request.logsContainer))
