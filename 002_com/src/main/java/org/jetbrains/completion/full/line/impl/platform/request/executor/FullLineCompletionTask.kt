/*
 * Runs one full line generation as an ML completion task. execute asks the client for variants,
 * logs how long inference took, tags every proposal with random ids, and sends them as one list to
 * the output channel. The progress object is shared: the client updates it during generation, and
 * canBeInterruptedByNewerTask reads it to decide whether a newer task may interrupt this one.
 */
package org.jetbrains.completion.full.line.impl.platform.request.executor

import com.intellij.ml.inline.completion.execution.MLCompletionTask
import com.intellij.ml.inline.completion.impl.MLCompletionProposalsDetails
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.diagnostic.ModelInferred
import kotlinx.coroutines.channels.Channel
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.measureTimedValue
import org.jetbrains.completion.full.line.GenerationProgress
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporter
import org.jetbrains.completion.full.line.providers.FullLineCompletionClient
import org.jetbrains.completion.full.line.request.FullLineCompletionContext
import org.jetbrains.completion.full.line.settings.FullLineSettings

class FullLineCompletionTask(
    private val context: FullLineCompletionContext,
    private val client: FullLineCompletionClient
) : MLCompletionTask<List<RawMLCompletionProposal>> {
    private val progress = GenerationProgress()
    /**
     * Read once, when the task is constructed.
     */
    override val abortTimeout: Duration = FullLineSettings.getInstance().abortComputationAfter()

    override suspend fun execute(output: Channel<List<RawMLCompletionProposal>>) {
        val request = context.requestSnapshot
        val (variants, time) = measureTimedValue {
            client.getVariants(context, progress)
        }
        // One random generation id is shared by all proposals from this call, and each proposal
        // also gets its own random proposal id.
        val generationId = Random.nextLong()
        request.sessionLogger.fire { ModelInferred(generationId, time) }
        variants.forEach {
            it.details[MLCompletionProposalsDetails.GENERATION_ID] = generationId
            it.details[MLCompletionProposalsDetails.PROPOSAL_ID] = Random.nextLong()
        }
        output.send(variants)
    }

    override fun canBeInterruptedByNewerTask(): Boolean {
        val language = context.requestSnapshot.language
        val languageSettings = FullLineLanguageSupporter.languageSettingsFor(language)
        // A newer task may interrupt this one if the language settings allow interrupting context
        // initialization, or once progress reports the context initialized. A language with no
        // settings stays uninterruptible until initialization.
        return languageSettings?.interruptContextInitialization == true || progress.contextInitialized
    }
}
