/*
 * Collects the context of a next-edit request for a diagnostics side tab: a list of changed files,
 * each shown as a code viewer under its path, plus the prompt text below them. The tab stays
 * disabled until the first `addChange` call enables it. Each viewer gets the disposable passed to
 * this panel.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.SideTabs
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.createCodeViewerComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NextEditContextPanel(
    @NlsSafe override val title: String,
    private val disposable: Disposable
) : SideTabs.TabComponent {
    private val changes = JPanel().apply {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
    }
    /**
     * Bound to the text cell below, so `addPrompt` changes the shown text without rebuilding the
     * panel.
     */
    private val prompt = AtomicProperty("")
    override val isEnabled = AtomicProperty(false)
    override val component = panel {
        row { cell(changes) }
        row {
            label(MessageBundle.message("ml.completion.diagnostics.next.edit.context.prompt.system"))
            text("").bindText(prompt)
        }
    }

    /**
     * Each call appends one more path-and-viewer block and never removes earlier ones, so repeated
     * calls for the same path show it twice.
     */
    suspend fun addChange(@NlsSafe path: String, text: String) {
        isEnabled.set(true)
        // The type is chosen from the file name alone, so the viewer uses whatever type is
        // registered for that name's extension.
        val fileType = FileTypeManager.getInstance().getFileTypeByFileName(path)
        val editorComponent = createCodeViewerComponent(
            text,
            null,
            fileType,
            0,
            disposable
        )
        editorComponent.minimumSize = Dimension(500, 50)
        // The viewer is built before the switch, and only the Swing container change runs on the
        // EDT.
        withContext(Dispatchers.EDT) {
            changes.add(panel {
                row { label(path) }
                row { cell(editorComponent) }
            })
        }
    }

    /**
     * Each call replaces the previous prompt text rather than adding to it.
     */
    fun addPrompt(text: String) = prompt.set(text)
}
