// Stand-in for the host platform's string helper: null for an empty (or, if asked, blank) string.
package com.intellij.util.text

@JvmOverloads
fun String?.nullize(nullizeSpaces: Boolean = false): String? =
  if (this == null || isEmpty() || (nullizeSpaces && isBlank())) null else this
