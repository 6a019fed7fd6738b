package com.jetbrains.rd.ide.model

/**
 * Identity of a text control (an editor or console) shown on both sides.
 */
data class TextControlId(val value: Int)
