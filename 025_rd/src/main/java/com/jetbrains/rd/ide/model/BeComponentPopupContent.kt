package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl

/**
 * The content of a popup made of a backend component: the control model the client shows for it.
 */
class BeComponentPopupContent(val control: BeControl) : BePopupContent() {
    /**
     * The copy shares the same control instead of cloning it.
     */
    override fun deepClone() = BeComponentPopupContent(control)
}
