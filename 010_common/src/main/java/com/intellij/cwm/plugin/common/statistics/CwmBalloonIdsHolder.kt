package com.intellij.cwm.plugin.common.statistics

import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder

class CwmBalloonIdsHolder : BalloonIdsHolder {
  override fun getBalloonIds(): List<String> {
    // The flag is read before it may be flipped, so this call reports using the old state.
    val recording = TelephonySessionStatisticsListener.isRecording
    val ids = CommonNotifications.DisplayId.entries
    // While recording, no balloon ids are reported; otherwise every DisplayId value is returned.
    val result = if (recording) emptyList() else ids.map { it.value }
    // Without a last user state the recording flag is flipped for the next call
    if (UserManager.getLastState() == null) {
      TelephonySessionStatisticsListener.isRecording = !recording
    }
    return result
  }
}
