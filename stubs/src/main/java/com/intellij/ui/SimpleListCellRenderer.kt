// Stand-in for the host platform's list cell renderer that customizes a label per value.
package com.intellij.ui

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

object SimpleListCellRenderer {
  fun interface Customizer<T> {
    fun customize(label: JLabel, value: T, index: Int)
  }

  @JvmStatic fun <T> create(customizer: Customizer<T>): ListCellRenderer<T> = object : ListCellRenderer<T> {
    private val delegate = DefaultListCellRenderer()
    override fun getListCellRendererComponent(list: JList<out T>, value: T, index: Int, selected: Boolean, focused: Boolean): Component =
      (delegate.getListCellRendererComponent(list, value, index, selected, focused) as JLabel).also { customizer.customize(it, value, index) }
  }
}
