package com.jetbrains.rd.platform.codeWithMe.events

import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.RdId
import java.util.concurrent.ConcurrentHashMap

/** The protocol's entities by id, as the wire statistics look them up. */
class ProtocolModel {
  val entities = ConcurrentHashMap<RdId, IRdDynamic>()

  /**
   * null for an id with no entity registered.
   */
  fun tryGetById(id: RdId): IRdDynamic? = entities[id]
}
