package com.jetbrains.rd.ui.bindable.popup

import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.StepPopupContent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive

/**
 * List step over a popup step's item texts; a chosen item's index goes back to the model while the lifetime lasts.
 */
class DefaultLineStep(private val lifetime: Lifetime, private val content: StepPopupContent, model: BeAbstractPopup) : ListPopupStep<String> {
    override fun getValues(): List<String> = content.items

    override fun getTextFor(value: String): String = value

    override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? {
        if (lifetime.isAlive) content.itemChosen.fire(content.items.indexOf(selectedValue))
        return null
    }
}
