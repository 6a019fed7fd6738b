// Stand-in for the remote agent's deployer.
package com.intellij.platform.ijent

import com.intellij.platform.ijent.spi.DeployedIjent
import com.intellij.platform.ijent.spi.IjentDeployingOverShellProcessStrategy

object IjentDeployer {
  /**
   * Never null in this stub, unlike what the declared type allows; a start that fails throws from
   * deploy() instead.
   */
  suspend fun deploy(strategy: IjentDeployingOverShellProcessStrategy): DeployedIjent.Posix? = DeployedIjent.Posix(strategy.deploy())
}
