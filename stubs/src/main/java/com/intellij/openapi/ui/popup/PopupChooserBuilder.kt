// Stand-in for the host platform's builder of a popup that offers a list of items to choose one from.
package com.intellij.openapi.ui.popup

import com.intellij.ui.popup.AbstractPopup
import java.awt.event.KeyEvent
import java.awt.event.KeyAdapter
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.function.Consumer
import javax.swing.JList
import javax.swing.ListCellRenderer

class PopupChooserBuilder<T>(private val items: List<T>) {
  private var title: String? = null
  private var renderer: ListCellRenderer<in T>? = null
  private var callback: Consumer<in T>? = null

  fun setTitle(title: String): PopupChooserBuilder<T> = also { this.title = title }
  fun setRenderer(renderer: ListCellRenderer<in T>): PopupChooserBuilder<T> = also { this.renderer = renderer }
  fun setResizable(resizable: Boolean): PopupChooserBuilder<T> = this
  fun setMovable(movable: Boolean): PopupChooserBuilder<T> = this
  fun setItemChosenCallback(callback: Consumer<in T>): PopupChooserBuilder<T> = also { this.callback = callback }

  /** A popup of the items; Enter or a double click chooses the selected one and closes it. */
  @Suppress("UNCHECKED_CAST")
  fun createPopup(): AbstractPopup {
    val list = JList((items as List<Any?>).toTypedArray()).apply { renderer?.let { cellRenderer = it as ListCellRenderer<Any?> } }
    val popup = AbstractPopup(list, title)
    fun choose() = list.selectedValue?.let { callback?.accept(it as T); popup.cancel() }
    list.addKeyListener(object : KeyAdapter() { override fun keyPressed(e: KeyEvent) { if (e.keyCode == KeyEvent.VK_ENTER) choose() } })
    list.addMouseListener(object : MouseAdapter() { override fun mouseClicked(e: MouseEvent) { if (e.clickCount == 2) choose() } })
    return popup
  }
}
