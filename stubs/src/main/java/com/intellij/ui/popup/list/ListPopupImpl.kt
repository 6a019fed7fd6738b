// Stand-in for the host platform's list popup: a Swing list of the step's values; Enter chooses the selected one.
package com.intellij.ui.popup.list

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.ui.popup.WizardPopup
import java.awt.Component
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer
import javax.swing.event.ListSelectionListener

/**
 * Enter calls onChosen for the selected value, but unlike the platform's list popup the returned
 * step is ignored, so no substep opens and the popup is not closed.
 */
@Suppress("UNCHECKED_CAST")
open class ListPopupImpl(project: Project?, step: ListPopupStep<*>) : WizardPopup(project), ListPopup {
  private val listStep = step as ListPopupStep<Any?>

  /** Made on first use, so that a subclass's renderer is in place. */
  val list: JList<Any?> by lazy {
    JList(listStep.getValues().toTypedArray()).also {
      it.cellRenderer = getListElementRenderer() as ListCellRenderer<in Any?>
      panel.add(JScrollPane(it))
    }
  }

  init {
    registerAction("handleSelection", KeyStroke.getKeyStroke("ENTER"), object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent?) {
        if (list.selectedIndex >= 0) listStep.onChosen(list.selectedValue, true)
      }
    })
  }

  open fun getListElementRenderer(): ListCellRenderer<*> = object : DefaultListCellRenderer() {
    override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focus: Boolean): Component =
      super.getListCellRendererComponent(list, listStep.getTextFor(value), index, selected, focus)
  }

  fun setMaxRowCount(count: Int) {
    list.visibleRowCount = count
  }

  override fun addListSelectionListener(listener: ListSelectionListener) = list.addListSelectionListener(listener)
}
