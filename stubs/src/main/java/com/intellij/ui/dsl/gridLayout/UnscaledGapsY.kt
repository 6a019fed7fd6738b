// Stand-in for the host platform's gaps above and below a row, in unscaled pixels.
package com.intellij.ui.dsl.gridLayout

data class UnscaledGapsY(val top: Int = 0, val bottom: Int = 0)
