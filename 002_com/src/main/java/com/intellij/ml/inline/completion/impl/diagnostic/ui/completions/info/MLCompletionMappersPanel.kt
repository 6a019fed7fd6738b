/*
 * Shows diagnostics for each proposal-transformer step as a vertical list: a bold title carrying
 * timing and counts, followed by one side-by-side diff per proposal comparing its suggestion
 * before and after. The public `addMapper` and `afterTransformations` build a title and the diff
 * panels, then hand them to the private `addMapper`, which appends them to `itemsPanel` on the
 * EDT. Each call appends below the earlier ones, so the display order follows the call order. The
 * first data to arrive enables the tab, and a separate bound text row at the top shows the whole
 * step's duration.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.DiffManager
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.ml.inline.completion.impl.MLCompletionProposal
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.SideTabs
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.PANEL_PADDING
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.DiagnosableProposalTransformer
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes.GRAYED_ATTRIBUTES
import com.intellij.ui.SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.time.Duration

class MLCompletionMappersPanel(
  @NlsSafe override val title: String,
  private val disposable: CompletionsWindowTabs
) : SideTabs.TabComponent {

  /**
   * Vertical box that receives every title and diff component, so each mapper's title sits
   * directly above its own diffs.
   */
  private val itemsPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

  /**
   * Bound to the top text row, which stays empty until `addWholeStepTime` sets it.
   */
  private val wholeStepTimeText = AtomicProperty("")
  private val isEnabledProperty = AtomicProperty(false)

  override val component = panel {
    row {
      text("").bindText(wholeStepTimeText)
    }
    row {
      cell(itemsPanel)
    }
  }.apply { border = PANEL_PADDING }

  override val isEnabled: AtomicProperty<Boolean> get() = isEnabledProperty

  /**
   * Truncates to whole milliseconds; a 1.9 ms duration displays as "1ms".
   */
  fun addWholeStepTime(duration: Duration) = wholeStepTimeText.set("Whole step time: ${duration.inWholeMilliseconds}ms")

  suspend fun addMapper(mapperDiagnostics: DiagnosableProposalTransformer.MapperDiagnostics) {
    // Enables the tab as soon as any mapper data arrives, even when that mapper has no mappings.
    isEnabled.set(true)

    // Renders as, for example, `name [1.234 ms in total, 2 out of 5 transformed]`, with the
    // properties in the order they are added.
    val titleRenderer = MapperTitleRenderer(mapperDiagnostics.name)
      .withProperty { component ->
        component.append(String.format("%.3f ms", mapperDiagnostics.totalTimeMs), REGULAR_BOLD_ATTRIBUTES)
        component.append(" in total", GRAYED_ATTRIBUTES)
      }.withProperty { component ->
        val transformedNumber = mapperDiagnostics.mappings.size
        // Compares the number of recorded mappings with the mapper's invocation count.
        val totalNumber = mapperDiagnostics.invocations

        component.append("$transformedNumber out of $totalNumber", REGULAR_BOLD_ATTRIBUTES)
        component.append(" transformed", GRAYED_ATTRIBUTES)
      }

    val renderedMappings = mapperDiagnostics.mappings.map { mapping ->
      renderMapping(mapping.original, mapping.transformed,
        "Before \"${mapperDiagnostics.name}\"", "After \"${mapperDiagnostics.name}\"")
    }

    addMapper(titleRenderer.render(), renderedMappings)
  }

  suspend fun afterTransformations(original: List<MLCompletionProposal>, transformed: List<MLCompletionProposal>) {
    isEnabled.set(true)

    val titleRenderer = MapperTitleRenderer("After all transformations")
    // `zip` pairs proposals by index and stops at the shorter list, so extra proposals in either
    // list get no diff.
    val renderedMappings = original.zip(transformed).map { (orig, trans) ->
      renderMapping(orig, trans, "Before All", "After All")
    }
    addMapper(titleRenderer.render(), renderedMappings)
  }

  /**
   * Switches to the EDT because this mutates the Swing component tree.
   */
  private suspend fun addMapper(title: SimpleColoredComponent, mappings: List<JComponent>): Unit = withContext(Dispatchers.EDT) {
    itemsPanel.add(title)
    mappings.forEach(itemsPanel::add)
  }

  private suspend fun renderMapping(
    original: MLCompletionProposal,
    transformed: MLCompletionProposal,
    title1: String,
    title2: String
  ): JComponent {
    // Diff contents and the request are built on the caller's dispatcher; only panel creation
    // moves to the EDT.
    val contentFactory = DiffContentFactory.getInstance()

    val originalContent = contentFactory.create(original.suggestion)
    val transformedContent = contentFactory.create(transformed.suggestion)

    val request = SimpleDiffRequest(null, originalContent, transformedContent, title1, title2)

    return withContext(Dispatchers.EDT) {
      // Passes `disposable` as the parent disposable, which ties the diff panel's lifetime to the
      // window tabs.
      val panel = DiffManager.getInstance().createRequestPanel(null, disposable, null)
      panel.setRequest(request)

      // The `!!` throws if the request panel returns no component.
      panel.component!!
    }
  }

  private class MapperTitleRenderer(private val mapperName: String) {
    /**
     * Each builder appends its own segment to the shared title component.
     */
    private val propertiesBuilders = mutableListOf<(SimpleColoredComponent) -> Unit>()

    fun withProperty(builder: (SimpleColoredComponent) -> Unit): MapperTitleRenderer = apply { propertiesBuilders.add(builder) }

    fun render(): SimpleColoredComponent {
      return SimpleColoredComponent().apply {
        append(mapperName, REGULAR_BOLD_ATTRIBUTES)

        // When there are no properties, the title is just the bold name, with no brackets.
        if (propertiesBuilders.isNotEmpty()) {
          append(" [")
          propertiesBuilders.forEachIndexed { index, builder ->
            builder(this)
            // Adds a separator only between entries, so three properties produce two commas.
            if (index < propertiesBuilders.size - 1) append(", ")
          }
          append("]")
        }
      }
    }
  }
}
