// Stand-in for the protocol framework's mark of an instance read from a subtype unknown here.
package com.jetbrains.rd.framework

interface IUnknownInstance {
  val unknownId: RdId
}
