// Stand-in for the protocol platform's record of the entities whose messages are pumped in a modality (under a modal
// dialog), each while its lifetime lasts.
package com.jetbrains.rd.protocol

import com.intellij.openapi.application.ModalityState
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

class PermittedModalityProtocolEntities {
  private val modalities = ConcurrentHashMap<Any, ModalityState>()

  fun setModalityForPumping(lifetime: Lifetime, entity: Any, modalityState: ModalityState) {
    modalities[entity] = modalityState
    lifetime.onTermination { modalities.remove(entity) }
  }

  companion object {
    private val instance = PermittedModalityProtocolEntities()
    @JvmStatic fun getInstance(): PermittedModalityProtocolEntities = instance
  }
}
