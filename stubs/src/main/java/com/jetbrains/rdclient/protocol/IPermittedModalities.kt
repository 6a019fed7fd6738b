// Stand-in for the protocol client's list of modal states under which protocol messages are still handled.
package com.jetbrains.rdclient.protocol

import com.intellij.openapi.application.ModalityState

class IPermittedModalities private constructor() {
  val permitted: MutableSet<ModalityState> = java.util.concurrent.ConcurrentHashMap.newKeySet()

  fun allowPumpProtocolUnderCurrentModality() {
    permitted.add(ModalityState.current())
  }

  companion object {
    private val instance = IPermittedModalities()

    @JvmStatic fun getInstance(): IPermittedModalities = instance
  }
}
