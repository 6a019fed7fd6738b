package com.intellij.cwm.plugin.driver

import com.jetbrains.rd.ide.model.LuxRobotModel

/** The host's side of the remote robot: the model over which robot events go to the client that plays them. */
class RobotHostServiceImpl {
  /**
   * A handler set on robotEvent receives every robot event sent to this host.
   */
  val luxRobotModel = LuxRobotModel()
}
