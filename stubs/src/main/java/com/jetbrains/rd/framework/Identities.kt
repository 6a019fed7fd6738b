// Stand-in for the protocol framework's source of fresh entity ids.
package com.jetbrains.rd.framework

import java.util.concurrent.atomic.AtomicLong

class Identities {
  private val counter = AtomicLong()

  /** An id not given out before, derived from the parent's. */
  fun next(parent: RdId): RdId = RdId(parent.hash * 31 + counter.incrementAndGet())
}
