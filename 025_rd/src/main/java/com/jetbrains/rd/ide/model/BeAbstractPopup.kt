package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal

/**
 * A popup shown on the other side: its content, whether it takes the focus once that is known, how it was closed.
 */
class BeAbstractPopup (
    val content: BePopupContent
) : RdBindableBase() {
    /**
     * Only this and [content] are registered as bindable children below; result, dataId and the
     * signals are plain reactive values.
     */
    private val _focusable = RdOptionalProperty(FrameworkMarshallers.Bool)
    val focusable: IOptProperty<Boolean> get() = _focusable
    /** How the popup was closed, by either side. */
    val result = OptProperty<DialogResult>()
    /** The id the client knows the popup's window by, once it has one. */
    val dataId = OptProperty<Int>()
    /** Fired once the backend has filled the popup; then each time it asks the client to size it again. */
    val loaded = Signal<Unit>()
    val resize = Signal<BeControlSize>()

    /**
     * The names given here form the children's ids once the popup is bound, so renaming one
     * changes what the other side sees.
     */
    init {
        bindableChildren.add("content" to content)
        bindableChildren.add("focusable" to _focusable)
    }

    /**
     * The copy gets a cloned content and the focus flag only if it was set; result, dataId and the
     * signals start empty.
     */
    override fun deepClone() = BeAbstractPopup(content.deepClonePolymorphic()).also { copy -> focusable.valueOrNull?.let { copy.focusable.set(it) } }
}
