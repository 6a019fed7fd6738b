/*
 * Assembles a diagnostic panel for one completion proposal. Callers add one or more read-only text
 * viewers, may add a preview of the proposal inside its surrounding code and a description, and
 * then call build. Text viewers stack vertically in a shared panel. The preview is held until
 * build places it in a second column beside the proposal column. Adding viewers and building run
 * their Swing work on the EDT, and each setter returns the builder so calls can be chained.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components

import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.ml.inline.completion.impl.diagnostic.PreviewContext
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.util.TextRange
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProposalComponentBuilder(private val disposable: Disposable) {
  private var previewComponent: JComponent? = null

  /**
   * Each setText call appends one viewer here, so several texts stack from top to bottom.
   */
  internal val textComponent: JPanel = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  private var description: String? = null

  suspend fun setText(text: String, customHighlighting: List<Pair<TextRange, TextAttributes>> = emptyList()): ProposalComponentBuilder {
    val languageFileType = PlainTextFileType.INSTANCE
    val component = createCodeViewerComponent(text, null, languageFileType, 0, disposable, customHighlighting)

    // Set a minimum size for the component
    component.minimumSize = Dimension(300, 50)
    // Only the Swing change is moved to the EDT; the viewer is created in the caller's context.
    withContext(Dispatchers.EDT) {
      textComponent.add(component)
    }

    return this
  }

  suspend fun setPreview(proposal: String, previewContext: PreviewContext?, disposable: Disposable): ProposalComponentBuilder {
    // A null context leaves no preview component, and build then omits the whole preview column.
    if (previewContext == null) return this

    // Keeps at most the last five prefix lines. An eight-line prefix drops three lines, and a
    // three-line prefix drops none. The dropped count is also passed to the viewer.
    val previewShiftLine = (previewContext.prefix.lines().size - 5).coerceAtLeast(0)
    val previewSuffixLines = 5
    // The proposal is appended directly to the last kept prefix line with no newline, then the
    // suffix follows, cut to the proposal's lines plus five more.
    val preview = previewContext.prefix
      .lines().drop(previewShiftLine).joinToString("\n") +
      (proposal + previewContext.suffix).lines()
        .take(previewSuffixLines + proposal.lines().size)
        .joinToString("\n")

    // Marks the proposal at its offset after the kept prefix text: a kept prefix "a\nbc" (length
    // 4) and proposal "xy" give the range 4 to 6.
    val range = TextRange(0, proposal.length).shiftRight(previewContext.prefix
                                                           .lines().drop(previewShiftLine)
                                                           .joinToString("\n").length)
    val language = previewContext.language.associatedFileType ?: PlainTextFileType.INSTANCE

    val component = createCodeViewerComponent(preview, range, language, previewShiftLine, disposable)
    // Set a minimum size for the component
    component.minimumSize = Dimension(500, 50)

    previewComponent = component

    return this
  }

  fun setDescription(description: String): ProposalComponentBuilder {
    this.description = description
    return this
  }

  suspend fun build(): JPanel {
    return withContext(Dispatchers.EDT) {
      panel {
        row {
          // column with proposal:
          panel {
            row {
              // show proposal title:
              text(MessageBundle.message("ml.completion.diagnostics.completion.title"))
            }
            row {
              cell(textComponent)
            }
            row {
              // The row is still added when there is no description; it is just left empty.
              if (description != null) {
                // show description:
                text(description!!)
              }
            }
          }.align(AlignY.TOP)
          if (previewComponent != null) {
            // column with preview:
            panel {
              row {
                // show preview title:
                text(MessageBundle.message("ml.completion.diagnostics.preview.title"))
              }
              row {
                // show preview text:
                cell(previewComponent!!)
              }
            }.align(AlignY.TOP)
          }
        }
      }
    }
  }
}
