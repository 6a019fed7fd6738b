/*
 * Shows, as a diagnostics side tab, the context gathered for one ML completion request: a list of
 * context files, the text of the selected file, the time taken to assemble the context, and a
 * button that copies the whole context as JSON. addContext is the entry point. It fills the list
 * model on the Swing thread, selects the first item and stores the message, and storing the
 * message turns isEnabled true. Selecting a list item launches a coroutine on the diagnostics
 * scope that switches to the EDT and swaps the right-hand display for a read-only text area. The
 * copy button serializes the stored message through a companion DTO with Gson.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import com.google.gson.Gson
import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.ml.inline.completion.impl.diagnostic.ContextMessage
import com.intellij.ml.inline.completion.impl.diagnostic.ui.DiagnosticsUpdateService
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.PANEL_PADDING
import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components.SideTabs
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.addMouseHoverListener
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.hover.ListHoverListener
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.BorderLayout
import java.awt.Component
import java.awt.datatransfer.StringSelection
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

internal class MLCompletionContextPanel(
  @NlsSafe override val title: String,
    private val disposable: Disposable,
) : SideTabs.TabComponent {
  /**
   * Holds the last message passed to addContext. It stays null until then, which keeps isEnabled
   * false and makes the copy button do nothing.
   */
  private val completionContext = AtomicProperty<ContextMessage?>(null)

  private val timeToAssemble = AtomicProperty<String>("")

  private val contextDisplay: JComponent = BorderLayoutPanel().also {
    it.border = PANEL_PADDING
  }

  /**
   * The list shows name, the hover tooltip shows path, and text fills the right-hand display on
   * selection.
   */
  private data class FileListItem(val name: String,
                                  val path: String,
                                  val text: String)

  private val fileListModel = DefaultListModel<FileListItem>()

  override val component: JBScrollPane

  private val fileListView = JBList(fileListModel).also { fileList ->
    fileList.cellRenderer = object : ListCellRenderer<FileListItem> {
      override fun getListCellRendererComponent(
        list: JList<out FileListItem>,
        value: FileListItem,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean
      ): Component = panel {
        row {
          label(value.name)
        }
      }.apply {
        border = JBUI.Borders.empty(0, 4)
        background = UIUtil.getListBackground(isSelected, cellHasFocus)
        foreground = UIUtil.getListForeground(isSelected, cellHasFocus)
      }
    }
    fileList.addMouseHoverListener(disposable, object : ListHoverListener() {
      override fun onHover(list: JList<*>, index: Int) {
        // An index of -1 means the pointer is not over any item; indexing the model with it would
        // throw, so the previous tooltip is left in place.
        if (index == -1) return
        fileList.toolTipText = fileListModel[index].path
      }
    })
    // Replaced on every selection change so that the previously shown context is released
    var contextDisposable = Disposer.newDisposable(disposable)
    fileList.addListSelectionListener {
      DiagnosticsUpdateService.getInstance().diagnosticsScope.launch {
        withContext(Dispatchers.EDT) {
          // Selection events also fire when the selection is cleared; a null selected value leaves
          // the current display untouched.
          val item = fileList.selectedValue ?: return@withContext
          Disposer.dispose(contextDisposable)
          contextDisposable = Disposer.newDisposable(disposable)
          contextDisplay.removeAll()
          contextDisplay.add(JBScrollPane(JBTextArea(item.text).apply { isEditable = false }), BorderLayout.CENTER)
          contextDisplay.revalidate()
          contextDisplay.repaint()
        }
      }
    }
  }

  init {
    component = JBScrollPane(panel {
      row {
        text("").bindText(timeToAssemble)
      }
      row {
        // Does nothing before a context is added; afterwards it puts the JSON form of the stored
        // message on the clipboard.
        button(MessageBundle.message("ml.completion.diagnostics.contexts.copy.button.label")) {
          completionContext.get()?.let { context ->
            val contextJson = context.asJson() ?: return@let

            CopyPasteManager.getInstance().setContents(StringSelection(contextJson))
          }
        }
      }
      row {
        // The first argument false places the two sides next to each other, and 0.4 gives the file
        // list 40% of the width.
        val splitter = OnePixelSplitter(false, 0.4F)
        splitter.firstComponent = fileListView
        splitter.secondComponent = contextDisplay
        cell(splitter)
      }
    })
  }

  /**
   * Each read builds a new property derived from completionContext, which becomes true once a
   * message is stored.
   */
  override val isEnabled: ObservableProperty<Boolean>
    get() = completionContext.transform { value: ContextMessage? -> value != null }

  /**
   * For example "src/main/App.kt" becomes "App.kt"; a path with no '/' is returned whole.
   */
  private fun getLastPathComponent(path: String): String {
    return path.substringAfterLast('/')
  }

  fun addContext(message: ContextMessage) {
    // Items are appended to whatever is already in the model, so repeated calls add up rather than
    // replace.
    SwingUtilities.invokeLater {
      for (file in message.items) {
        fileListModel.addElement(
          FileListItem(
            getLastPathComponent(file.filepath), file.filepath, file.content
          )
        )
      }

      // Selecting index 0 fires the selection listener, so the first file is shown without a
      // click.
      fileListView.selectedIndex = 0
    }
    // This runs on the caller's thread right away and may happen before the queued list update. A
    // duration of 1.5 s shows as "Time to assemble: 1500ms".
    timeToAssemble.set("Time to assemble: ${message.timeToAssemble.inWholeMilliseconds}ms")
    completionContext.set(message)
  }

  companion object {
    /**
     * Property names become the JSON keys as written, max_length included. Gson omits a null
     * profile by default, and max_length is always 32 because asJson never sets it.
     */
    private data class MLServiceSchema(
      val profile: String? = null,
      val prefix: String,
      val suffix: String,
      val filepath: String,
      val context: List<Items>,
      val max_length: Int = 32
    ) {
      data class Items(
        val filepath: String,
        val content: String
      )
    }

    private val gson = Gson()

    /**
     * Turns each context item into a filepath/content pair and wraps the list with the message's
     * prefix, suffix and filepath.
     */
    private fun ContextMessage.asJson(): String {
      val items = items.map {
        MLServiceSchema.Items(
          it.filepath, it.content
        )
      }
      val dto = MLServiceSchema(
        prefix = prefix,
        suffix = suffix,
        filepath = filepath,
        context = items
      )
      return gson.toJson(dto)
    }
  }
}
