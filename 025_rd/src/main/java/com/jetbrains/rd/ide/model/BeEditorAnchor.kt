package com.jetbrains.rd.ide.model

/**
 * A place in an editor's text a popup is anchored at.
 */
data class BeEditorAnchor(val line: Int, val column: Int, val leansForward: Boolean)
