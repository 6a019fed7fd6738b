// Stand-in for the thin client's control of an unattended host: the control session, while one is open.
package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

@Service
class ThinClientUnattendedHostControlHost {
  val session: IProperty<UnattendedHostControlSession?> = Property(null)

  companion object {
    @JvmStatic fun getInstance(): ThinClientUnattendedHostControlHost = service()
  }
}
