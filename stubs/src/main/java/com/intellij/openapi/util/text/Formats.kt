// Stand-in for the host platform's text formats: a duration for people.
package com.intellij.openapi.util.text

import java.time.Duration

object Formats {
  @JvmStatic
  fun formatDuration(duration: Duration): String = duration.toString().removePrefix("PT").lowercase()
}
