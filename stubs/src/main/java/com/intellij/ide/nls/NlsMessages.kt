// Stand-in for the host platform's formatting of user-visible values.
package com.intellij.ide.nls

object NlsMessages {
  /** The duration in its largest whole unit: "20 s", "3 min". */
  @JvmStatic
  fun formatDurationApproximateNarrow(millis: Long): String = when {
    millis >= 3_600_000 -> "${millis / 3_600_000} h"
    millis >= 60_000 -> "${millis / 60_000} min"
    millis >= 1000 -> "${millis / 1000} s"
    else -> "$millis ms"
  }
}
