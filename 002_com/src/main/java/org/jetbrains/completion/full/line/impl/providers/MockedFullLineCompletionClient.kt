/*
 * Returns fixed proposals instead of running a model. composeContext keeps only the request
 * snapshot and pairs it with empty input, and getVariants ignores both the context and the
 * progress, producing one proposal for each streaming proposal passed to the constructor.
 */
package org.jetbrains.completion.full.line.impl.providers

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.StreamingProposal
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import org.jetbrains.completion.full.line.GenerationProgress
import org.jetbrains.completion.full.line.providers.FullLineCompletionClient
import org.jetbrains.completion.full.line.request.FullLineCompletionContext
import org.jetbrains.completion.full.line.request.FullLineCompletionInput
import org.jetbrains.completion.full.line.request.FullLineRequest

class MockedFullLineCompletionClient(private val proposals: List<StreamingProposal>) : FullLineCompletionClient {
    override val name = "Mocked Local by Diagnostics"

    override suspend fun composeContext(request: FullLineRequest): FullLineCompletionContext {
        return FullLineCompletionContext(
            FullLineCompletionInput.empty,
            request.snapshot()
        )
    }

    override suspend fun getVariants(
        context: FullLineCompletionContext,
        progress: GenerationProgress
    ): List<RawMLCompletionProposal> {
        // Each proposal's data flow is collected with toList, which suspends until the flow
        // completes, and its chunks are joined with no separator into one string with the fixed
        // value 0.99.
        return proposals.map { proposal ->
            RawMLCompletionProposal(
                proposal.data.map { it.toString() }.toList().joinToString(""),
                0.99
            )
        }
    }
}
