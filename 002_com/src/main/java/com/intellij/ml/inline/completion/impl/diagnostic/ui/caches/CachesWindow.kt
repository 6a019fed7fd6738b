/*
 * Shows the inline-completion caches in a diagnostics panel, with raw entries on the left,
 * analyzed entries on the right, and a button that invalidates all caches. The panel contents are
 * rebuilt by updateUI. That call comes from two places: the cache controller's change listener,
 * which acts only while the panel is displayable, and a once-a-second poll that refreshes when the
 * panel becomes displayable again. Each rebuild creates its components off the EDT under a new
 * Disposable, then swaps them in on the EDT.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.caches

import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.ml.inline.completion.impl.cache.LightweightCacheKey
import com.intellij.ml.inline.completion.impl.cache.MLInlineCompletionCacheController
import com.intellij.ml.inline.completion.impl.diagnostic.ui.DiagnosticsUpdateService
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.PANEL_PADDING
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.ProposalComponentBuilder
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

class CachesWindow : Disposable {
  private val hasCacheItems = AtomicBooleanProperty(false)

  private val rawCachePanel: JPanel = JPanel().also {
    it.layout = BoxLayout(it, BoxLayout.Y_AXIS)
  }

  private val analyzedCachePanel: JPanel = JPanel().also {
    it.layout = BoxLayout(it, BoxLayout.Y_AXIS)
  }

  /**
   * Parent of the item components currently shown; it is replaced on every rebuild, so components
   * from the previous rebuild are disposed together.
   */
  private var itemsDisposable: Disposable = Disposer.newDisposable(this)

  init {
    MLInlineCompletionCacheController.dispatcher.addListener(
      object : MLInlineCompletionCacheController.Companion.Listener {
        override fun onChange() {
          // Hidden panels skip rebuilds; the polling loop below catches up once the panel is shown
          // again.
          if (!rawCachePanel.isDisplayable) return
          updateUI()
        }
      },
      this
    )
  }

  init {
    // Refresh once each time the panel becomes displayable again
    DiagnosticsUpdateService.getInstance().diagnosticsScope.launch {
      var displayedOnPreviousIteration = false

      while (isActive) {
        delay(1000)

        // Refreshes only on a hidden-to-shown transition: hidden at one tick and shown at the next
        // gives one updateUI, and staying shown gives none.
        if (!displayedOnPreviousIteration && rawCachePanel.isDisplayable) {
          updateUI()
        }

        displayedOnPreviousIteration = rawCachePanel.isDisplayable
      }
    }
  }

  private val rawCache: DialogPanel = panel {
    group(MessageBundle.message("ml.completion.diagnostics.caches.raw.title")) {
      row {
        cell(rawCachePanel)
      }
    }
  }

  private val analyzedCache: DialogPanel = panel {
    group(MessageBundle.message("ml.completion.diagnostics.caches.analyzed.title")) {
      row {
        cell(analyzedCachePanel)
      }
    }
  }

  private val mainPane = JBScrollPane(panel {
    row {
      // Enabled only while the last rebuild found at least one entry in either cache.
      button(MessageBundle.message("ml.completion.diagnostics.caches.button.reset.plugin.caches")) {
        MLInlineCompletionCacheController.invalidateAllCaches()
      }.enabledIf(hasCacheItems)
    }
    row {
      val splitter = OnePixelSplitter(false, 0.5f)
      splitter.firstComponent = rawCache
      splitter.secondComponent = analyzedCache
      cell(splitter).align(AlignX.FILL)
    }
  }.apply {
    border = PANEL_PADDING
  })

  val component: JComponent = mainPane

  private fun updateUI() {
    DiagnosticsUpdateService.getInstance().diagnosticsScope.launch {
      // This becomes itemsDisposable only on the EDT, after the previous one has been disposed.
      val newDisposable = Disposer.newDisposable(this@CachesWindow)

      // Each item is a key/value pair; the key is shown as the description and the value's
      // suggestion as the text.
      val rawCacheItems = MLInlineCompletionCacheController.allRawCacheItems.map {
        ProposalComponentBuilder(newDisposable)
          .setText(it.second.suggestion)
          .setDescription(it.first.describe())
          .build()
      }

      val analyzedCacheItems = MLInlineCompletionCacheController.allAnalyzedCacheItems.map {
        ProposalComponentBuilder(newDisposable)
          .setText(it.second.suggestion)
          .setDescription(it.first.describe())
          .build()
      }

      hasCacheItems.set(rawCacheItems.isNotEmpty() || analyzedCacheItems.isNotEmpty())

      // Swing components are changed only on the EDT; the old components are disposed before they
      // are removed.
      withContext(Dispatchers.EDT) {
        Disposer.dispose(itemsDisposable)
        itemsDisposable = newDisposable

        rawCachePanel.removeAll()
        analyzedCachePanel.removeAll()

        rawCacheItems.forEach(rawCachePanel::add)
        analyzedCacheItems.forEach(analyzedCachePanel::add)

        // Layout is recomputed after removeAll and add, otherwise the new items may not appear.
        rawCachePanel.revalidate()
        rawCachePanel.repaint()
        analyzedCachePanel.revalidate()
        analyzedCachePanel.repaint()
      }
    }
  }

  /**
   * The listener and every item Disposable are registered under this window, so Disposer releases
   * them on dispose.
   */
  override fun dispose() {
  }

  private fun LightweightCacheKey.describe(): String =
    "Key: $hashBeforeOffset,$postfixHashRelaxed,$lineSuffix,${filePath.describe()}"

  /**
   * Only the last 10 characters are kept, so "/src/main/Foo.kt" becomes "ain/Foo.kt", while
   * "UNKNOWN" stays whole.
   */
  private fun LightweightCacheKey.FileId.describe(): String {
    return when (this) {
      is LightweightCacheKey.FileId.FilePath -> path
      is LightweightCacheKey.FileId.NoFileEditor -> id.toString()
      is LightweightCacheKey.FileId.Unknown -> "UNKNOWN"
    }.takeLast(10)
  }
}
