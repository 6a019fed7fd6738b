/*
 * Builds a small diagnostics panel for injecting fake completion responses through the mock
 * service. The suggestion text and the chosen streaming mode are held in fields bound to the form,
 * and the Add button hands both to the service. An observable flag records whether a mock is
 * active; it enables the two reset buttons and shows a large "MOCKED" banner. The finished form
 * gets padding and is wrapped in a vertical-only scroll pane, which is exposed as the window's
 * component.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.mock

import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.ml.inline.completion.impl.cache.MLInlineCompletionCacheController
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionDiagnosticsMockService
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.PANEL_PADDING
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.rows
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import java.awt.Color
import javax.swing.JComponent
import javax.swing.ScrollPaneConstants
import kotlin.time.Duration.Companion.milliseconds

class MockWindow : Disposable {

  /**
   * Shared UI state: set true by Add and false by either reset, which keeps the reset buttons'
   * enabled state and the banner's visibility in step.
   */
  private val mockApplied = AtomicBooleanProperty(false)
  private val suggestion = AtomicProperty("")

  /**
   * Nullable because the combo binding allows null; Add falls back to Disabled when it is null.
   */
  private var streamingMode: MLCompletionDiagnosticsMockService.StreamingMode? = null

  val component: JComponent

  /**
   * Built during construction, so the fields declared above must already be initialized when this
   * runs.
   */
  private val mainPane = let {
    val panel = panel {
      row {
        textArea()
          .rows(5)
          .bindText(suggestion)
          .applyToComponent {
            font = EditorColorsManager.getInstance().globalScheme.getFont(EditorFontType.PLAIN)
            emptyText.text = MessageBundle.message("ml.completion.diagnostics.mock.response.title")
          }
          .resizableColumn()
          .align(AlignX.FILL)
      }

      row(MessageBundle.message("ml.completion.diagnostics.mock.streaming.mode.title")) {
        val allModes = listOf(
          MLCompletionDiagnosticsMockService.StreamingMode.Disabled,
          MLCompletionDiagnosticsMockService.StreamingMode.CharByChar(10.milliseconds),
          MLCompletionDiagnosticsMockService.StreamingMode.LineByLine(100.milliseconds),
        )
        comboBox(allModes, textListCellRenderer { it?.displayedName }).bindItem(::streamingMode).applyToComponent {
          // Index 2 is the third entry of allModes, LineByLine at 100 ms, the default mode.
          selectedIndex = 2 // select `LineByLine`
          // Assigned directly so the field matches the preselected entry from construction on.
          streamingMode = selectedItem as MLCompletionDiagnosticsMockService.StreamingMode
        }
      }

      row {
        button(MessageBundle.message("ml.completion.diagnostics.mock.button.add")) {
          // Sends the current text of the bound text area together with the selected streaming
          // mode.
          MLCompletionDiagnosticsMockService.getInstance().addMockResponse(
            suggestion.get(),
            streamingMode ?: MLCompletionDiagnosticsMockService.StreamingMode.Disabled,
          )
          mockApplied.set(true)
        }
        button(MessageBundle.message("ml.completion.diagnostics.mock.button.reset.mock")) {
          MLCompletionDiagnosticsMockService.getInstance().clearMock()
          mockApplied.set(false)
        }.enabledIf(mockApplied)
        // Works like the plain reset but also invalidates the plugin caches, so previously cached
        // completions are not served after the mock is removed.
        button(MessageBundle.message("ml.completion.diagnostics.mock.button.reset.mock.and.plugin.caches")) {
          MLCompletionDiagnosticsMockService.getInstance().clearMock()
          mockApplied.set(false)
          MLInlineCompletionCacheController.invalidateAllCaches()
        }.enabledIf(mockApplied)
      }
      row {
        cell(createMockedSign()).visibleIf(mockApplied)
      }
    }
    // Padding is applied to the form itself, before it is wrapped.
    panel.border = PANEL_PADDING
    panel.scrollable()
  }

  init {
    component = mainPane
  }

  private fun createMockedSign(): SimpleColoredComponent {
    val component = SimpleColoredComponent()
    val scheme = EditorColorsManager.getInstance().globalScheme
    // Uses the bold console font enlarged to 100 points so the banner stands out.
    component.font = scheme.getFont(EditorFontType.CONSOLE_BOLD).deriveFont(100.0f)
    val mockText = "MOCKED"
    // Starts from the same color for light and dark themes.
    var color = JBColor(Color(0xCC66FF), Color(0xCC66FF))
    for (char in mockText) {
      component.append(char.toString(), SimpleTextAttributes(SimpleTextAttributes.STYLE_BOLD, color))
      // Each following letter takes the previous color darkened for the light theme and brightened
      // for the dark theme, giving the banner a gradient across its six letters.
      color = JBColor(color.darker(), color.brighter())
    }
    return component
  }

  override fun dispose() {
  }

  private fun DialogPanel.scrollable(): JComponent {
    val pane = JBScrollPane(this)
    pane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
    // Only a vertical scroll bar appears, and only when the form is taller than the view; a
    // horizontal bar is never shown.
    pane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
    return pane
  }
}
