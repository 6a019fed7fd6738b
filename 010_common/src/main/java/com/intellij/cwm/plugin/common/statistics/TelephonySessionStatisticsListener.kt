package com.intellij.cwm.plugin.common.statistics

/** Whether a call of the session is being recorded; balloons are not counted meanwhile. */
object TelephonySessionStatisticsListener {
  /**
   * Volatile, so a change made on one thread is seen by readers on others.
   */
  @Volatile var isRecording: Boolean = false
}
