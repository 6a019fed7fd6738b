// Stand-in for the host platform's parser of command-line parameters: split at blanks, double quotes keep blanks.
package com.intellij.util.execution

object ParametersListUtil {
  @JvmStatic
  fun parse(parameters: String): List<String> {
    val result = mutableListOf<String>()
    val current = StringBuilder()
    var quoted = false
    var any = false
    for (c in parameters) {
      when {
        c == '"' -> { quoted = !quoted; any = true }
        c.isWhitespace() && !quoted -> { if (any) result.add(current.toString()); current.clear(); any = false }
        else -> { current.append(c); any = true }
      }
    }
    if (any) result.add(current.toString())
    return result
  }
}
