// Stand-in for the host platform's popup factory: makes Swing list popups.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.ui.popup.list.ListPopupImpl
import javax.swing.ListCellRenderer

open class JBPopupFactory {
  /** A list popup over [step] whose items are drawn by the renderer [cellRendererProducer] makes from the default one. */
  fun <T> createListPopup(project: Project, step: ListPopupStep<T>, cellRendererProducer: (ListCellRenderer<*>) -> ListCellRenderer<*>): ListPopup =
    object : ListPopupImpl(project, step) {
      override fun getListElementRenderer(): ListCellRenderer<*> = cellRendererProducer(super.getListElementRenderer())
    }

  enum class ActionSelectionAid { NUMBERING, MNEMONICS, SPEEDSEARCH }

  /** A list popup of [actionGroup]'s actions; choosing one performs it in [dataContext]. */
  fun createActionGroupPopup(title: String?, actionGroup: ActionGroup, dataContext: DataContext, aid: ActionSelectionAid?,
                             showDisabledActions: Boolean): ListPopup {
    // The aid and showDisabledActions are ignored, and update is never called, so disabled actions
    // are listed and run, unlike the platform.
    val actions = actionGroup.getChildren(null).filter { it !is Separator }
    return ListPopupImpl(null, object : ListPopupStep<AnAction> {
      override fun getValues(): List<AnAction> = actions
      override fun getTextFor(value: AnAction): String = value.templateText ?: value.toString()
      override fun onChosen(selectedValue: AnAction, finalChoice: Boolean): PopupStep<*>? {
        selectedValue.actionPerformed(AnActionEvent.createFromAnAction(selectedValue, null, title ?: "popup", dataContext))
        return null
      }
    }).also { it.list }
  }

  fun <T> createPopupChooserBuilder(items: List<T>): IPopupChooserBuilder<T> = PopupChooserBuilder(items)

  fun createComponentPopupBuilder(content: javax.swing.JComponent, preferredFocusedComponent: javax.swing.JComponent?): ComponentPopupBuilder =
    ComponentPopupBuilder(content, preferredFocusedComponent)

  /** The top left corner of the context's component, or of the screen without one. */
  fun guessBestPopupLocation(dataContext: DataContext): com.intellij.ui.awt.RelativePoint =
    com.intellij.ui.awt.RelativePoint(com.intellij.openapi.actionSystem.PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext)
                                      ?: javax.swing.JPanel(), java.awt.Point(0, 0))

  companion object {
    private val instance = JBPopupFactory()
    @JvmStatic fun getInstance(): JBPopupFactory = instance
  }
}
