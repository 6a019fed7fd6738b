// Stand-in for the remote-development UI's list cell renderer: a label per item, stretched or at the left.
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeAlignment
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListCellRenderer

class RdCellRenderer(private val alignments: List<BeAlignment>) : ListCellRenderer<Any?> {
  override fun getListCellRendererComponent(list: JList<out Any?>, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    val label = JLabel(value.toString())
    val panel = JPanel(BorderLayout())
    panel.add(label, if (BeAlignment.Stretch in alignments) BorderLayout.CENTER else BorderLayout.WEST)
    panel.background = if (isSelected) list.selectionBackground else list.background
    label.foreground = if (isSelected) list.selectionForeground else list.foreground
    return panel
  }
}
