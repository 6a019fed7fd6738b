package org.jetbrains.completion.full.line.language.formatters

/** Rewrites text for the model: here only the line endings and the blanks at line ends. */
fun interface TextFormatter {
  fun format(text: String): String

  companion object {
    /**
     * "a  \r\nb\t" becomes "a\nb". lines() also splits on a lone '\r', which ends up as '\n'.
     */
    val PLAIN: TextFormatter = TextFormatter { text -> text.replace("\r\n", "\n").lines().joinToString("\n") { it.trimEnd() } }
  }
}
