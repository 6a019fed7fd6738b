// Stand-in for the host platform's date formats.
package com.intellij.util.text

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object DateFormatUtil {
  /**
   * The format is always 24-hour HH:mm:ss in the system time zone, where the platform follows the
   * user's locale and date settings.
   */
  private val timeWithSeconds = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault())

  @JvmStatic
  fun formatTimeWithSeconds(time: Long): String = timeWithSeconds.format(Instant.ofEpochMilli(time))
}
