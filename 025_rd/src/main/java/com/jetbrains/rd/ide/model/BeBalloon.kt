package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal

/**
 * A balloon the backend shows on a client: its content and settings, where it points ([context]); the client asks to
 * hide it with a result, the backend asks it to lay itself out again.
 */
class BeBalloon(val control: BeControl, val settings: BeBalloonSettings) {
    /**
     * Empty until the backend says where the balloon points.
     */
    val context = OptProperty<BePopupPositionContext>()
    /**
     * Carries the result the client hides the balloon with.
     */
    val hideWithResult = Signal<Boolean>()
    val updateLayout = Signal<Unit>()
}
