package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.OptProperty

/**
 * A component of a remote panel that the frontend draws itself, placed where the backend says.
 */
open class LxLocalComponent(val location: String) {
    /**
     * Empty until the backend places the component.
     */
    val bounds = OptProperty<LxRectangle>()
    val visible = OptProperty<Boolean>()
}
