// Stand-in for the host platform's console filter: finds a hyperlink in a printed line.
package com.intellij.execution.filters

interface Filter {
  /** [entireLength] is the console's text length after [line]; the result's offsets are in the console's text. */
  fun applyFilter(line: String, entireLength: Int): Result?

  class Result(val highlightStartOffset: Int, val highlightEndOffset: Int, val hyperlinkInfo: HyperlinkInfo?)
}
