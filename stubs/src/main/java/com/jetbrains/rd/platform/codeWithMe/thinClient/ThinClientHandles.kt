// Stand-in for the remote-development platform's handle of the thin client the current code runs for.
package com.jetbrains.rd.platform.codeWithMe.thinClient

import com.intellij.codeWithMe.ClientId

class ThinClientHandles private constructor() {
  class ThinClientHandle {
    /** The client the running code acts for, if any. */
    fun getClientId(): ClientId? = ClientId.currentOrNull
  }

  private val handle = ThinClientHandle()

  fun getThinClientHandle(): ThinClientHandle = handle

  companion object {
    val current = ThinClientHandles()
  }
}
