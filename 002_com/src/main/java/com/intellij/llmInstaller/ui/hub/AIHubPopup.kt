package com.intellij.llmInstaller.ui.hub

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.ui.popup.ActionPopupOptions
import com.intellij.ui.popup.WizardPopup
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.event.ListSelectionListener
import org.jetbrains.annotations.ApiStatus

/**
 * The action place of the action group shown in the AI hub popup.
 */
@ApiStatus.Internal
const val HUB_PLACE: String = "AIHubPopup"

private val POPUP_OPTIONS = ActionPopupOptions.create(
  false,
  false,
  true,
  true,
  -1,
  false,
  null
)

/**
 * The AI hub's popup: the actions of [actionGroup] in a list, choosing one performs it. Subclasses frame the list in
 * their own component.
 */
@ApiStatus.Internal
open class AIHubPopup(private val dataContext: DataContext, private val actionGroup: ActionGroup)
  : WizardPopup(dataContext.getData(CommonDataKeys.PROJECT)) {
  /** A group in the hub whose popup shows a line of text under it. */
  interface GroupWithAdText {
    fun getAdText(): String
  }

  private val actions: List<AnAction> = actionGroup.getChildren(null).toList()
  private val list = JList(actions.map { it.templateText.orEmpty() }.toTypedArray())

  init {
    list.addListSelectionListener { event ->
      val action = actions.getOrNull(list.selectedIndex) ?: return@addListSelectionListener
      if (!event.valueIsAdjusting) action.actionPerformed(AnActionEvent.createFromAnAction(action, null, HUB_PLACE, dataContext))
    }
    panel.add(createPopupComponent(JScrollPane(list)))
  }

  /** The component shown around the list of actions [content]. */
  open fun createPopupComponent(content: JComponent): JComponent = content

  override fun addListSelectionListener(listener: ListSelectionListener) = list.addListSelectionListener(listener)
}
