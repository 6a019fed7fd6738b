// Stand-in for the host platform's extended editor: an editor with its scroll pane.
package com.intellij.openapi.editor.ex

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LineExtensionInfo
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.editor.impl.TextDrawingCallback
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ui.ButtonlessScrollBarUI
import java.awt.Color
import java.awt.Cursor
import java.awt.Dimension
import java.awt.event.KeyEvent
import java.beans.PropertyChangeListener
import java.util.function.IntFunction
import javax.swing.JComponent
import javax.swing.JScrollPane

interface EditorEx : Editor {
  val scrollPane: JScrollPane

  // What an editor shows and how it is set up: the stand-in's editors draw no text, so these fail unless an editor answers them.
  val filteredDocumentMarkupModel: MarkupModelEx get() = throw noView()
  val gutterComponentEx: EditorGutterComponentEx get() = throw noView()
  /**
   * Setting one of these properties throws as well, so code that only configures an editor, such
   * as giving it a background colour, fails here, while the platform's editor accepts the value.
   */
  var permanentHeaderComponent: JComponent? get() = throw noView(); set(value) = throw noView()
  var verticalScrollbarOrientation: Int get() = throw noView(); set(value) = throw noView()
  var isRendererMode: Boolean get() = throw noView(); set(value) = throw noView()
  var backgroundColor: Color get() = throw noView(); set(value) = throw noView()
  var isEmbeddedIntoDialogWrapper: Boolean get() = throw noView(); set(value) = throw noView()
  var isStickySelection: Boolean get() = throw noView(); set(value) = throw noView()
  var isPurePaintingMode: Boolean get() = throw noView(); set(value) = throw noView()
  var contextMenuGroupId: String? get() = throw noView(); set(value) = throw noView()
  val cutProvider: CutProvider get() = throw noView()
  val copyProvider: CopyProvider get() = throw noView()
  val pasteProvider: PasteProvider get() = throw noView()
  val deleteProvider: DeleteProvider get() = throw noView()
  val dataContext: DataContext get() = throw noView()
  val contentSize: Dimension? get() = throw noView()
  val textDrawingCallback: TextDrawingCallback get() = throw noView()
  val prefixTextWidthInPixels: Int get() = throw noView()
  val expectedCaretOffset: Int get() = throw noView()
  fun setViewer(isViewer: Boolean): Unit = throw noView()
  fun setOneLineMode(b: Boolean): Unit = throw noView()
  fun setHighlighter(highlighter: EditorHighlighter): Unit = throw noView()
  fun setColorsScheme(scheme: EditorColorsScheme): Unit = throw noView()
  fun setInsertMode(value: Boolean): Unit = throw noView()
  fun setColumnMode(value: Boolean): Unit = throw noView()
  fun setVerticalScrollbarVisible(b: Boolean): Unit = throw noView()
  fun setHorizontalScrollbarVisible(b: Boolean): Unit = throw noView()
  fun repaint(startOffset: Int, endOffset: Int): Unit = throw noView()
  fun reinitSettings(): Unit = throw noView()
  fun addPropertyChangeListener(listener: PropertyChangeListener, parentDisposable: Disposable): Unit = throw noView()
  fun addPropertyChangeListener(listener: PropertyChangeListener): Unit = throw noView()
  fun removePropertyChangeListener(listener: PropertyChangeListener): Unit = throw noView()
  fun getMaxWidthInRange(startOffset: Int, endOffset: Int): Int = throw noView()
  fun setCaretVisible(b: Boolean): Boolean = throw noView()
  fun setCaretEnabled(enabled: Boolean): Boolean = throw noView()
  fun addFocusListener(listener: FocusChangeListener): Unit = throw noView()
  fun addFocusListener(listener: FocusChangeListener, parentDisposable: Disposable): Unit = throw noView()
  fun setFile(vFile: VirtualFile): Unit = throw noView()
  fun processKeyTyped(e: KeyEvent): Boolean = throw noView()
  fun setFontSize(fontSize: Int): Unit = throw noView()
  fun createBoundColorSchemeDelegate(customGlobalScheme: EditorColorsScheme?): EditorColorsScheme = throw noView()
  fun setPlaceholder(text: CharSequence?): Unit = throw noView()
  fun setPlaceholderAttributes(attributes: TextAttributes?): Unit = throw noView()
  fun setShowPlaceholderWhenFocused(show: Boolean): Unit = throw noView()
  fun setPrefixTextAndAttributes(prefixText: String?, attributes: TextAttributes?): Unit = throw noView()
  fun registerLineExtensionPainter(lineExtensionPainter: IntFunction<out Collection<LineExtensionInfo>>): Unit = throw noView()
  fun registerScrollBarRepaintCallback(callback: ButtonlessScrollBarUI.ScrollbarRepaintCallback?): Unit = throw noView()
  fun installPopupHandler(popupHandler: EditorPopupHandler): Unit = throw noView()
  fun uninstallPopupHandler(popupHandler: EditorPopupHandler): Unit = throw noView()
  fun getPopupActionGroup(event: EditorMouseEvent): ActionGroup? = throw noView()
  fun setCustomCursor(requestor: Any, cursor: Cursor?): Unit = throw noView()

  private fun noView() = UnsupportedOperationException("${javaClass.simpleName} draws no text")
}
