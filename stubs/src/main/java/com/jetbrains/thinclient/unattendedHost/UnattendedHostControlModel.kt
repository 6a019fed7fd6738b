// Stand-in for the protocol model of an unattended host's control: the shared session it runs, if any.
package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

class UnattendedHostControlModel {
  val session: IProperty<UnattendedHostSessionModel?> = Property(null)
}
