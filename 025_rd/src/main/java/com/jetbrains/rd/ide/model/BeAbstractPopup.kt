package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty

/**
 * A popup asked for by the other side: its content, and whether it takes the focus once that is known.
 */
class BeAbstractPopup (
    val content: BePopupContent
) : RdBindableBase() {
    private val _focusable = RdOptionalProperty(FrameworkMarshallers.Bool)
    val focusable: IOptProperty<Boolean> get() = _focusable

    init {
        bindableChildren.add("content" to content)
        bindableChildren.add("focusable" to _focusable)
    }

    override fun deepClone() = BeAbstractPopup(content.deepClonePolymorphic()).also { copy -> focusable.valueOrNull?.let { copy.focusable.set(it) } }
}
