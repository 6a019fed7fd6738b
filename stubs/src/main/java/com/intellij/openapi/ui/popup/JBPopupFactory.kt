// Stand-in for the host platform's popup factory: makes Swing list popups.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.project.Project
import com.intellij.ui.popup.list.ListPopupImpl
import javax.swing.ListCellRenderer

open class JBPopupFactory {
  /** A list popup over [step] whose items are drawn by the renderer [cellRendererProducer] makes from the default one. */
  fun <T> createListPopup(project: Project, step: ListPopupStep<T>, cellRendererProducer: (ListCellRenderer<*>) -> ListCellRenderer<*>): ListPopup =
    object : ListPopupImpl(project, step) {
      override fun getListElementRenderer(): ListCellRenderer<*> = cellRendererProducer(super.getListElementRenderer())
    }

  companion object {
    private val instance = JBPopupFactory()
    @JvmStatic fun getInstance(): JBPopupFactory = instance
  }
}
