/*
 * Runs full-line completion on a locally loaded model. Instances come only from the companion
 * factory, which pairs a cached generation facade with the language's model settings and the
 * descriptor's inference type, and yields null if either is unavailable. composeContext snapshots
 * the request, builds tokenized input with the facade's input builder, capped by the generator's
 * maximum context size, and logs the decoded parts. getVariants then passes that input, together
 * with a generation config derived from the same snapshot, to the generator on a dedicated
 * dispatcher. composeContext must therefore run first, because its returned context carries both
 * the input and the snapshot.
 */
package org.jetbrains.completion.full.line.impl.providers

import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogsContainer
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.diagnostic.ContextMessage
import kotlin.time.measureTimedValue
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.jetbrains.completion.full.line.GenerationProgress
import org.jetbrains.completion.full.line.LocalInferenceType
import org.jetbrains.completion.full.line.LocalModelDescriptor
import org.jetbrains.completion.full.line.impl.local.LocalGeneratorsCache
import org.jetbrains.completion.full.line.language.ModelSettings
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporter
import org.jetbrains.completion.full.line.local.generation.generation.FullLineGenerationConfig
import org.jetbrains.completion.full.line.local.generation.generation.FullLineInputBuilderConfig
import org.jetbrains.completion.full.line.local.suggest.collector.FullLineGenerationFacade
import org.jetbrains.completion.full.line.local.suggest.collector.FullLineLocalCompletionGenerator
import org.jetbrains.completion.full.line.local.utils.FLDispatchers
import org.jetbrains.completion.full.line.providers.FullLineCompletionClient
import org.jetbrains.completion.full.line.request.FullLineCompletionContext
import org.jetbrains.completion.full.line.request.FullLineRequest

class LocalFullLineCompletionClient private constructor(
    private val generation: FullLineGenerationFacade<FullLineLocalCompletionGenerator>,
    private val modelConfig: ModelSettings,
    internal val inferenceType: LocalInferenceType,
) : FullLineCompletionClient {
    override val name = "Local Full Line"

    override suspend fun composeContext(request: FullLineRequest): FullLineCompletionContext {
        @Suppress("DEPRECATION")
        val inputBuilder = generation.inputBuilder
        // The snapshot is taken once, used here for the input builder config, and stored in the
        // returned context so getVariants derives its generation config from the same values.
        val requestSnapshot = request.snapshot()

        val inputBuilderConfig = getInputBuilderConfig(requestSnapshot)

        // measureTimedValue returns the built input paired with the elapsed time of the build
        // alone, and that duration is reported in the logged context message.
        val (input, timeToAssemble) = measureTimedValue {
            @Suppress("DEPRECATION")
            inputBuilder.build(
                request.parameters.editor,
                request.parameters.file,
                request.supporterHolder.language,
                request.parameters.offset,
                inputBuilderConfig,
                generation.generator.getMaxContextSize(),
            )
        }
        // Token ids are decoded back to text only to make the logged context readable; the model
        // receives the token input itself.
        val tokenizer = generation.tokenization.tokenizer
        val fileContent = tokenizer.decode(input.fileContext)
        val filePath = request.parameters.file.virtualFile.path

        request.sessionLogger.fire {
            // listOfNotNull drops the fim, rag and recent items when the input lacks them, so only
            // the file context and meta info always appear; "<caret>" marks the cursor at the end
            // of the file text.
            ContextMessage(
                timeToAssemble, fileContent, "",
                filePath, listOfNotNull(
                    ContextMessage.Item(
                        filePath, "fileContext", fileContent + "<caret>",
                        input.fileContext.size
                    ),
                    ContextMessage.Item(
                        "",
                        "metaInfo",
                        tokenizer.decode(input.metaInfo),
                        input.metaInfo.size
                    ),
                    input.fimContext?.let { ContextMessage.Item("", "fimContent", tokenizer.decode(it), it.size) },
                    input.ragContext?.let { ContextMessage.Item("", "ragContext", tokenizer.decode(it), it.size) },
                    input.recentContext?.let { ContextMessage.Item("", "recentContext", tokenizer.decode(it), it.size) }
                )
            )
        }

        return FullLineCompletionContext(input, requestSnapshot)
    }

    override suspend fun getVariants(
        context: FullLineCompletionContext,
        progress: GenerationProgress
    ): List<RawMLCompletionProposal> {
        // Throws CancellationException when the calling coroutine is already cancelled, before the
        // dispatcher switch and generation start.
        currentCoroutineContext().ensureActive()
        val generator: FullLineLocalCompletionGenerator = generation.generator
        val requestSnapshot = context.requestSnapshot
        // Generation runs on the localGeneration dispatcher; the this@ labels refer to the client
        // rather than the block's CoroutineScope receiver.
        return withContext(FLDispatchers.localGeneration) {
            generator.getVariants(
                context.input,
                this@LocalFullLineCompletionClient.getGenerationConfig(requestSnapshot),
                progress,
                this@LocalFullLineCompletionClient.inferenceType,
            )
        }
    }

    /**
     * Builds [FullLineGenerationConfig] for a given [requestSnapshot].
     *
     * @see getVariants
     */
    internal fun getGenerationConfig(requestSnapshot: FullLineRequest.Snapshot): FullLineGenerationConfig {
        // Maps model settings onto the generator config; numVariants takes numIterations. For a
        // snapshot with multiline enabled, multiLineTerminateRegex is used and multiline is true;
        // otherwise singleLineTerminateRegex is used and multiline is false.
        return FullLineGenerationConfig(
            numVariants = modelConfig.numIterations,
            beamSize = modelConfig.beamSize,
            lenBase = modelConfig.lenBase,
            lenPow = modelConfig.lenPow,
            stashRegex = modelConfig.stashRegex,
            terminateRegex = if (requestSnapshot.isMultilineEnabled) {
                modelConfig.multiLineTerminateRegex
            } else {
                modelConfig.singleLineTerminateRegex
            },
            useDynamicIterations = modelConfig.useDynamicIterations,
            multiline = requestSnapshot.isMultilineEnabled,
        )
    }

    private fun getInputBuilderConfig(requestSnapshot: FullLineRequest.Snapshot): FullLineInputBuilderConfig {
        return FullLineInputBuilderConfig(
            filename = requestSnapshot.filename,
        )
    }

    companion object {
        @Deprecated("Specify that logsContainer is null explicitly. This method preserved to save compatibility with fast releases")
        fun create(localModelDescriptor: LocalModelDescriptor): FullLineCompletionClient? {
            // Delegates with a null logs container.
            return create(localModelDescriptor, null)
        }

        fun create(
            localModelDescriptor: LocalModelDescriptor,
            logsContainer: InlineCompletionLogsContainer?
        ): FullLineCompletionClient? {
            val language = localModelDescriptor.language
            // Returns null when the cache yields no generator for the descriptor; this lookup runs
            // before the model settings check.
            val generation = LocalGeneratorsCache.getInstance().getGeneratorOrLoadAsync(
                localModelDescriptor,
                logsContainer
            ) ?: return null
            // Also returns null when the language has no model settings, so callers must handle a
            // missing client.
            val modelConfig = FullLineLanguageSupporter.modelSettingsFor(language) ?: return null
            return LocalFullLineCompletionClient(generation, modelConfig, localModelDescriptor.inferenceType)
        }
    }
}
