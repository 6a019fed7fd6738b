// Stand-in for the terminal emulator's size of a terminal: columns and rows.
package com.jediterm.core.util

data class TermSize(val columns: Int, val rows: Int)
