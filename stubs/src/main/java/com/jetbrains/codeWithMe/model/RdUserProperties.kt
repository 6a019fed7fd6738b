// Stand-in for the collaboration protocol model's per-user state: whether the user is connected.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

class RdUserProperties {
  val connected: IProperty<Boolean> = Property(false)
}
