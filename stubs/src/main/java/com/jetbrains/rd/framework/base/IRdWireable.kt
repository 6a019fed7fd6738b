// Stand-in for the protocol framework's entity that has an id on the wire and a location in the model.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.RdId

interface IRdWireable : IRdDynamic {
  val rdid: RdId
  val location: String
}
