/*
 * Shows the generated text of a next-edit model response as a plain-text code viewer in a
 * diagnostics side tab. The tab starts disabled and is enabled by the first response. Each new
 * response replaces the previous viewer, so only the latest generation is visible.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import com.intellij.ml.inline.completion.impl.diagnostic.NextEditModelResponse
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.SideTabs
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.createCodeViewerComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.util.NlsSafe
import java.awt.Dimension
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NextEditInferencePanel(
    @NlsSafe override val title: String,
    private val disposable: Disposable
) : SideTabs.TabComponent {
    override val isEnabled = AtomicProperty(false)
    override val component = JPanel().apply {
            layout = BoxLayout(this, BoxLayout.Y_AXIS)
        }


    /**
     * Builds the viewer first, then switches to the EDT to swap it in. Because `removeAll` runs
     * before `add`, two calls leave one viewer showing the second generation.
     */
    suspend fun addModelResponse(responded: NextEditModelResponse) {
        isEnabled.set(true)
        val editorComponent = createCodeViewerComponent(
            responded.generation,
            null,
            PlainTextFileType.INSTANCE,
            0,
            disposable
        )
        // The minimum height is taller than the 50 used for context changes, since a generation is
        // shown alone here.
        editorComponent.minimumSize = Dimension(500, 300)
        withContext(Dispatchers.EDT) {
            component.removeAll()
            component.add(editorComponent)
        }
    }
}
