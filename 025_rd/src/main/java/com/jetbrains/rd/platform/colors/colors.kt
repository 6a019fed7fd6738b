package com.jetbrains.rd.platform.colors

import java.awt.Color

/**
 * A colour as the model sends it: ARGB in one int.
 */
fun Color.toModel(): Int = rgb

/**
 * Bits 24–31 are kept as alpha; for example, 0x80FF0000 is half-transparent red.
 */
fun Int.toColor(): Color = Color(this, true)
