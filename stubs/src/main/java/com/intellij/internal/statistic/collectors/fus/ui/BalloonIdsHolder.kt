// Stand-in for the host platform's statistics extension: the ids of the notification balloons a plugin shows.
package com.intellij.internal.statistic.collectors.fus.ui

interface BalloonIdsHolder {
  fun getBalloonIds(): List<String>
}
