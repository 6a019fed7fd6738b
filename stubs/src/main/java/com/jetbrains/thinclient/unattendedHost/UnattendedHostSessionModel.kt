// Stand-in for the protocol model of a shared session on an unattended host: the request to remove a user from it.
package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Signal

class UnattendedHostSessionModel {
  val kickUser: ISignal<RdUserId> = Signal()
}
