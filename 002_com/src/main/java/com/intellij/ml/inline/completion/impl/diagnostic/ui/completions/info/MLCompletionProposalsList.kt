/*
 * Builds a scrollable diagnostic tab that lists ML completion proposals, with each add method
 * appending rows to one shared vertical items panel. Most add methods follow the same order: they
 * return early on empty input, mark the tab enabled, build the proposal components, then switch to
 * the EDT to append the components and revalidate the panel. Header rows are bound to observable
 * text properties and show only once their text is non-blank. Rejected or filtered proposals get a
 * red strikeout, and analyzed ones get a wavy underline on each character, coloured by error
 * severity.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionProposal
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.diagnostic.FilterModelMessage
import com.intellij.ml.inline.completion.impl.diagnostic.PreviewContext
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.PANEL_PADDING
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.ProposalComponentBuilder
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.SideTabs
import com.intellij.ml.inline.completion.impl.inline.MultiLineApplicabilityResult
import com.intellij.ml.inline.completion.impl.postprocessing.analyzer.CorrectnessAnalysisState
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ProposalFilter
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import kotlin.time.Duration
import javax.swing.BoxLayout
import javax.swing.JPanel

/**
 * A side tab whose rows accumulate across calls; the disposable is handed to every component
 * builder and preview.
 */
class MLCompletionProposalsList(
    @NlsSafe override val title: String,
    private val disposable: Disposable
) : SideTabs.TabComponent {

    /**
     * Starts false and becomes true on the first add call that has input to show; the time and
     * multi-line setters leave it unchanged.
     */
    override val isEnabled = AtomicProperty(false)
    private val wholeStepTimeText = AtomicProperty("")
    /**
     * The Y-axis box layout stacks rows in the order they are appended, and the shown code only
     * ever adds rows.
     */
    private val itemsPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

    private val cloudModelResponseType = AtomicProperty("")
    private val cloudFilterModelProbability = AtomicProperty("")
    private val multiLineDecision = AtomicProperty("")

    /**
     * Each header row is hidden while its property is blank, so the empty initial values keep all
     * headers hidden until a setter fills them.
     */
    override val component = JBScrollPane(panel {
        row {
            text("").bindText(wholeStepTimeText)
        }.visibleIf(wholeStepTimeText.transform { it.isNotBlank() })
        row {
            text("").bindText(cloudModelResponseType)
        }.visibleIf(cloudModelResponseType.transform { it.isNotBlank() })
        row {
            text("").bindText(cloudFilterModelProbability)
        }.visibleIf(cloudFilterModelProbability.transform { it.isNotBlank() })
        row {
            text("").bindText(multiLineDecision)
        }.visibleIf(multiLineDecision.transform { it.isNotBlank() })
        row {
            cell(itemsPanel)
        }
    }.apply {
        this.border = PANEL_PADDING
    })

    /**
     * The components are built in the caller's context, and only the attach step moves to the EDT;
     * for example, a score of 0.837 becomes 83.7, which rounds to "Probability 84%".
     */
    suspend fun add(proposals: List<MLCompletionProposal>, previewContext: PreviewContext? = null) {
        if (proposals.isEmpty()) {
            return
        }
        isEnabled.set(true)
        val components = proposals.map { proposal ->
            ProposalComponentBuilder(disposable)
                .setText(proposal.suggestion)
                .setPreview(proposal.suggestion, previewContext, disposable)
                .setDescription("Probability ${(proposal.score * 100).roundToInt()}%")
                .build()
        }

        // Swing children must be added on the EDT, and revalidate makes the layout include the new
        // rows.
        withContext(Dispatchers.EDT) {
            components.forEach {
                itemsPanel.add(it)
            }
            itemsPanel.revalidate()
        }
    }

    suspend fun addGroups(groups: Map<RawMLCompletionProposal, List<RawMLCompletionProposal>>) {
        if (groups.isEmpty()) {
            return
        }
        isEnabled.set(true)
        // Unlike the other add methods, this one builds its components inside the EDT block.
        withContext(Dispatchers.EDT) {
            for ((group, items) in groups) {
                val component =
                    ProposalComponentBuilder(disposable)
                        .setText(group.suggestion)
                        .setDescription("Probability ${(group.score * 100).roundToInt()}%")
                        .build()
                itemsPanel.add(component)

                // Each group's members are placed directly after the group's own row, so the panel
                // reads group, members, next group.
                for (item in items) {
                    // Group members whose suggestion equals the group's own are not repeated
                    if (item.suggestion == group.suggestion) continue
                    val itemComponent =
                        ProposalComponentBuilder(disposable)
                            .setText(item.suggestion)
                            .setDescription("Probability ${(item.score * 100).roundToInt()}%")
                            .build()
                    itemsPanel.add(itemComponent)
                }
            }
            itemsPanel.revalidate()
        }
    }

    /**
     * A proposal with an empty filter list is shown plain with an empty description; otherwise its
     * whole text is struck out, and only the first filter's description is shown.
     */
    suspend fun <T : MLCompletionProposal> addFiltered(items: Map<T, List<ProposalFilter>>) {
        if (items.isEmpty()) {
            return
        }
        isEnabled.set(true)

        val filteredComponents = items.map { (item, filters) ->
            val firstFilteredBy = filters.firstOrNull()

            val text = item.suggestion
            // takeIf yields null when no filter matched, and the elvis operator then falls back to
            // no highlighting.
            val highlighting = listOf(TextRange(0, item.suggestion.length) to redStrikeoutAttributes)
                .takeIf { filters.isNotEmpty() } ?: emptyList()
            val description = firstFilteredBy?.debugDescription ?: ""
            ProposalComponentBuilder(disposable)
                .setText(text, highlighting)
                .setDescription(description)
                .build()
        }


        withContext(Dispatchers.EDT) {
            for (component in filteredComponents) {
                itemsPanel.add(component)
            }
            itemsPanel.revalidate()
        }
    }

    suspend fun addAnalyzed(proposals: List<AnalyzedMLCompletionProposal>) {
        if (proposals.isEmpty()) {
            return
        }
        isEnabled.set(true)
        val components = proposals.map { proposal ->
            val text = proposal.suggestion
            val state = proposal.correctnessState
            // Proposals without correctness information skip highlighting entirely and show a
            // fixed message instead.
            if (state is CorrectnessAnalysisState.Unknown) {
                ProposalComponentBuilder(disposable)
                    .setText(text)
                    .setDescription(MessageBundle.message("ml.completion.diagnostics.no.semantic.correctness.information"))
                    .build()
            } else {
                val errors = state.errors()
                // Every character starts green; acceptable errors turn yellow, critical ones red
                val highlightingColors = Array(text.length) { JBColor.GREEN }
                errors
                    .asSequence()
                    .filter { it.severity == Severity.ACCEPTABLE }
                    .flatMap {
                        // The end offset is exclusive, and every offset must fall inside the
                        // suggestion's length, because it indexes the per-character colour array.
                        it.location.startOffset until it.location.endOffset
                    }
                    .forEach {
                        highlightingColors[it] = JBColor.YELLOW
                    }
                // This pass runs after the acceptable one, so red overwrites yellow where ranges
                // overlap; for example, in a 6-character text with an acceptable error at 0..3 and
                // a critical one at 2..5, indices 0–1 are yellow, 2–4 red and 5 green.
                errors
                    .asSequence()
                    .filter { it.severity == Severity.CRITICAL }
                    .flatMap {
                        it.location.startOffset until it.location.endOffset
                    }
                    .forEach {
                        highlightingColors[it] = JBColor.RED
                    }

                ProposalComponentBuilder(disposable).run {
                    // One single-character range is emitted per position, each carrying its own
                    // wavy underline in that position's colour.
                    setText(text, highlightingColors.mapIndexed { idx, color ->
                        TextRange(idx, idx + 1) to TextAttributes().apply {
                            effectType = EffectType.WAVE_UNDERSCORE
                            effectColor = color
                        }
                    })
                    // Names are joined with the default ", " separator, so an analysis with no
                    // errors gives an empty description and all characters stay green.
                    setDescription(errors.joinToString { it.debugName })
                    build()
                }
            }
        }

        withContext(Dispatchers.EDT) {
            for (component in components) {
                itemsPanel.add(component)
            }
            itemsPanel.revalidate()
        }
    }

    /**
     * This method has no empty check and always appends exactly one row; a message that did not
     * pass is struck out, and the response's string form becomes the description.
     */
    suspend fun addFilterModelResponse(message: FilterModelMessage) {
        isEnabled.set(true)

        val text = message.proposal.suggestion
        val highlighting = listOf(TextRange(0, message.proposal.suggestion.length) to redStrikeoutAttributes)
            .takeIf { !message.pass } ?: emptyList()
        val component = ProposalComponentBuilder(disposable)
            .setText(text, highlighting)
            .setDescription(message.response.toString())
            .build()


        withContext(Dispatchers.EDT) {
            itemsPanel.add(component)
            itemsPanel.revalidate()
        }
    }

    /**
     * Setting non-blank text reveals the header row; for example, a 1.5 s duration shows as "Whole
     * step time: 1500ms".
     */
    fun addWholeStepTime(duration: Duration) {
        wholeStepTimeText.set("Whole step time: ${duration.inWholeMilliseconds}ms")
    }

    fun addMultiLineResult(result: MultiLineApplicabilityResult) {
        // The result's enum name is shown in a header row that becomes visible once this is set.
        multiLineDecision.set("MultiLine decision: ${result.name}")
    }

    private companion object {
        val detailsTextAttributes = SimpleTextAttributes.GRAYED_ATTRIBUTES

        /**
         * One shared instance is reused for the full-length strikeout of every filtered or
         * rejected row.
         */
        val redStrikeoutAttributes =
            TextAttributes().apply {
                effectType = EffectType.STRIKEOUT
                effectColor = JBColor.RED
            }
    }
}
