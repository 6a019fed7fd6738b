// Stand-in for the remote agent's deployed agent.
package com.intellij.platform.ijent.spi

import com.intellij.platform.ijent.IjentPosixApi

interface DeployedIjent {
  val ijentApi: IjentPosixApi

  class Posix(override val ijentApi: IjentPosixApi) : DeployedIjent
}
