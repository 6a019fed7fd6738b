package com.jetbrains.rd.ui.bindable.popup

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Makes a platform popup for the popup models whose content it knows.
 */
interface PopupProvider {
    /**
     * Whether this provider can build a popup for the model's content.
     */
    fun isApplicable(model: BeAbstractPopup): Boolean
    /**
     * The popup is made for the given lifetime; project may be null.
     */
    fun getAbstractPopup(lifetime: Lifetime, project: Project?, model: BeAbstractPopup): JBPopup
}
