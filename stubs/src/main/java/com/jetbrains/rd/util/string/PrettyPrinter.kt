// Stand-in for the reactive framework's pretty printer: indented lines, or one line in single-line mode.
package com.jetbrains.rd.util.string

class PrettyPrinter {
  private val text = StringBuilder()
  private var level = 0
  private var singleLine = false
  private var lineStart = true

  fun singleLine(): PrettyPrinter = apply { singleLine = true }

  fun print(s: String) {
    if (lineStart && !singleLine) text.append("  ".repeat(level))
    text.append(s)
    lineStart = false
  }

  fun println(s: String = "") {
    print(s)
    text.append(if (singleLine) ' ' else '\n')
    lineStart = true
  }

  fun indent(block: PrettyPrinter.() -> Unit) {
    level++
    try { block() } finally { level-- }
  }

  override fun toString() = text.toString()
}
