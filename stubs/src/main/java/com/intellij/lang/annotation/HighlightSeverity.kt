// Stand-in for the host platform's highlighting severities.
package com.intellij.lang.annotation

/**
 * This stub gives severities no level or ordering, unlike the platform's HighlightSeverity, whose
 * instances carry a value and compare by it.
 */
class HighlightSeverity private constructor(val name: String) {
  override fun toString() = name

  companion object {
    @JvmField val ERROR = HighlightSeverity("ERROR")
    @JvmField val WARNING = HighlightSeverity("WARNING")
    @JvmField val INFORMATION = HighlightSeverity("INFORMATION")
    @JvmField val SYMBOL_TYPE_SEVERITY = HighlightSeverity("SYMBOL_TYPE_SEVERITY")
  }
}
