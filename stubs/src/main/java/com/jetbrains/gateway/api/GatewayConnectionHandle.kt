// Stand-in for the remote-development launcher's connection handle: a client handle with a title.
package com.jetbrains.gateway.api

import com.jetbrains.gateway.thinClientLink.ThinClientHandle

abstract class GatewayConnectionHandle(val clientHandle: ThinClientHandle) {
  abstract fun getTitle(): String
  open fun hideToTrayOnStart(): Boolean = false
}
