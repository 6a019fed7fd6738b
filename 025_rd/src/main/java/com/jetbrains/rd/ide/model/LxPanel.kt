package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.ViewableMap

/**
 * A backend panel shown on the frontend: the sizes and cursor the backend gives, the frame it draws ([graphics], an
 * encoded image), its local components; the position, size, screen and visibility the frontend reports back.
 */
open class LxPanel(val location: String, val layoutSource: LuxLayoutSource = LuxLayoutSource.Backend) : RdBindableBase() {
    val minimumSize = OptProperty<LxSize>()
    val maximumSize = OptProperty<LxSize>()
    val preferredSize = OptProperty<LxSize>()
    val cursor = OptProperty<LxCursor>()
    val graphics = OptProperty<ByteArray>()
    val localComponents = ViewableMap<Int, LxLocalComponent>()
    val graphicsConfiguration = OptProperty<LxGraphicsConfiguration>()
    val visible = OptProperty<Boolean>()
    val position = OptProperty<LxPoint>()
    val size = OptProperty<LxSize>()
    /**
     * Only this call is a bindable child; the properties above are plain reactive values.
     */
    val requestRepaint = RdCall(FrameworkMarshallers.Void, FrameworkMarshallers.Void)

    init {
        bindableChildren.add("requestRepaint" to requestRepaint)
    }

    /**
     * The copy keeps location and layout source only; sizes, frame and components start empty.
     */
    override fun deepClone() = LxPanel(location, layoutSource)

    /**
     * Prints the runtime class name, so LxWindow shows as such.
     */
    override fun toString() = "${javaClass.simpleName}($location)"
}
