package com.jetbrains.rd.ide.model

/**
 * How a client shows a balloon: its title, and whether a click outside or a key hides it.
 */
data class BeBalloonSettings(val title: String?, val hideOnClickOutside: Boolean, val hideOnKeyOutside: Boolean)
