/*
 * Shows the before and after text of a next-edit target file as a side-by-side diff inside a side
 * tab. addTargetFile first marks the tab as enabled. Off the EDT, it builds two diff contents and
 * a titled SimpleDiffRequest. It then switches to the EDT to swap in a new diff request panel, so
 * each call replaces the diff from the previous one.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.DiffManager
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.ml.inline.completion.impl.diagnostic.NextEditTargetFile
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.SideTabs
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.util.NlsSafe
import javax.swing.JPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NextEditTargetFilePanel(
  @NlsSafe override val title: String,
  private val disposable: Disposable,
) : SideTabs.TabComponent {
  /**
   * Starts false, and only addTargetFile sets it to true.
   */
  override val isEnabled: AtomicProperty<Boolean> = AtomicProperty(false)
  override val component: JPanel = JPanel()

  suspend fun addTargetFile(message: NextEditTargetFile) {
    isEnabled.set(true)
    val contentFactory = DiffContentFactory.getInstance()
    val originalContent = contentFactory.create(message.before)
    val transformedContent = contentFactory.create(message.after)
    val request = SimpleDiffRequest(
      null,
      originalContent,
      transformedContent,
      MessageBundle.message("ml.completion.diagnostics.next.edit.target.before"),
      MessageBundle.message("ml.completion.diagnostics.next.edit.target.after")
    )
    // The diff panel itself is created on the EDT
    withContext(Dispatchers.EDT) {
      // Clears the previous diff so that repeated target file messages replace it rather than
      // stack up.
      component.removeAll()
      // The new panel is tied to the disposable passed to this class, so its lifetime follows that
      // owner.
      val diffRequestPanel = DiffManager.getInstance().createRequestPanel(null, disposable, null)
      diffRequestPanel.setRequest(request)
      component.add(diffRequestPanel.component)
    }
  }
}
