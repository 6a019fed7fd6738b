// Stand-in for the host platform's gaps above a row.
package com.intellij.ui.dsl.builder

enum class TopGap(val height: Int) { NONE(0), SMALL(8), MEDIUM(20) }
