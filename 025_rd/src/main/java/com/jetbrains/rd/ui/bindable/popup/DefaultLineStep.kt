package com.jetbrains.rd.ui.bindable.popup

import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.StepPopupContent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive

/**
 * List step over a popup step's item rows; a chosen row's index goes back to the model while the lifetime lasts
 * (rows, not texts, so that of two equal texts the chosen one is reported).
 */
class DefaultLineStep(private val lifetime: Lifetime, private val content: StepPopupContent, model: BeAbstractPopup) : ListPopupStep<DefaultLineStep.Row> {
    /** One row of the step: the list shows its text. */
    class Row(val index: Int, val text: String) {
        override fun toString(): String = text
    }

    /**
     * Each row keeps its position, so two equal texts stay apart.
     */
    override fun getValues(): List<Row> = content.items.mapIndexed(::Row)

    override fun getTextFor(value: Row): String = value.text

    override fun onChosen(selectedValue: Row, finalChoice: Boolean): PopupStep<*>? {
        // After the lifetime ends, the choice is not fired. Returning null means no further step
        // follows.
        if (lifetime.isAlive) content.itemChosen.fire(selectedValue.index)
        return null
    }
}
