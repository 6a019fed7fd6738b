package com.intellij.cwm.plugin.driver

import com.jetbrains.rd.ide.model.LxRobotEvent

class SendEventAction(
  private val receiver: RobotHostServiceImpl,
  private val event: LxRobotEvent,
) {
  suspend fun run() {
    // Nothing is sent when no companion table is available
    RemoteDriverHostService.companions() ?: return
    receiver.luxRobotModel.robotEvent.startSuspending(event)
  }
}
