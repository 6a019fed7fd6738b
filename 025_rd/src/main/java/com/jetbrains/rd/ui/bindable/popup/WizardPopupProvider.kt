/*
 * Builds a Swing list popup for a protocol popup model whose content is a wizard step, and links
 * it back to that model. `isApplicable` accepts only models holding `WizardPopupContent`, and
 * `getAbstractPopup` relies on that when it casts the content. The step is wrapped in
 * `DefaultLineStep` and rows are drawn by `RdCellRenderer`. When the popup is a `WizardPopup`,
 * selection changes and the key bindings the model declares are sent back as signals on the
 * content. Row limit and focus request are read from the model last.
 */
package com.jetbrains.rd.ui.bindable.popup

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.ui.popup.WizardPopup
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BeAbstractPopupActionInvocation
import com.jetbrains.rd.ide.model.WizardPopupContent
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JList
import javax.swing.KeyStroke
import javax.swing.ListCellRenderer

class WizardPopupProvider : PopupProvider {
    private val BACK_SPACE: KeyStroke = KeyStroke.getKeyStroke("BACK_SPACE")

    override fun isApplicable(model: BeAbstractPopup): Boolean = model.content is WizardPopupContent

    override fun getAbstractPopup(lifetime: Lifetime, project: Project?, model: BeAbstractPopup): JBPopup {
        val popupContent = model.content as WizardPopupContent
        val stepContent = popupContent.step
        val step = DefaultLineStep(lifetime, stepContent, model)

        // Each call creates a new renderer, and both branches below use this same lambda.
        val rendererProvider = { RdCellRenderer(listOf(BeAlignment.Stretch)) }
        val popup: ListPopup = if (project != null) {
            JBPopupFactory.getInstance().createListPopup(project, step) { rendererProvider() }
        } else {
            // Without a project, `ListPopupImpl` is built directly and its renderer getter is
            // overridden to use the same renderer.
            object : ListPopupImpl(project, step) {
                override fun getListElementRenderer(): ListCellRenderer<*> = rendererProvider()
            }
        }

        if (popup is WizardPopup) {
            // Sends the list's selected index to the model, which is -1 when nothing is selected.
            popup.addListSelectionListener { e ->
                popupContent.selectedValueChanged.fire((e.source as JList<*>).selectedIndex)
            }

            // Only register keys the popup does not handle itself; backspace is always left to the popup
            val localKeyStrokes = popup.ownInputMap.allKeys().toSet()
            // Each model entry becomes a `KeyStroke` from its key code and modifier, paired with
            // its action name.
            popupContent.inputMap.asSequence()
                    .map { KeyStroke.getKeyStroke(it.keyCode, it.modifier) to it.actionName }
                    .filter { it.first !in localKeyStrokes }
                    .filter { it.first != BACK_SPACE }
                    .forEach {
                        popup.registerAction(it.second, it.first, object : AbstractAction() {
                            override fun actionPerformed(e: ActionEvent?) {
                                // The popup does not run the action itself; it only sends the
                                // action name back to the model.
                                popupContent.invokeAction.fire(BeAbstractPopupActionInvocation(it.second))
                            }
                        })
                    }
        }

        (popup as? ListPopupImpl)?.setMaxRowCount(stepContent.visibleRowsCount.value)

        // A focus request is set only when the model's `focusable` has a value; otherwise the
        // popup keeps its default.
        model.focusable.valueOrNull?.let {
            popup.setRequestFocus(it)
        }

        return popup
    }
}
