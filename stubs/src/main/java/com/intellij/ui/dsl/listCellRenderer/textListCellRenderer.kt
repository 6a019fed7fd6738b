// Stand-in for the host platform's list renderer of a text per item.
package com.intellij.ui.dsl.listCellRenderer

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

fun <T> textListCellRenderer(textGetter: (T?) -> String?): ListCellRenderer<in T?> = object : ListCellRenderer<T?> {
  private val label = DefaultListCellRenderer()

  override fun getListCellRendererComponent(list: JList<out T?>?, value: T?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
    label.getListCellRendererComponent(list, textGetter(value).orEmpty(), index, isSelected, cellHasFocus)
}
