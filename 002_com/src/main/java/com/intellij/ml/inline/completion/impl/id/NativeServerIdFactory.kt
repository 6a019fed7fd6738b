/*
 * Issues NativeServerId values counting up from 0 per process; the atomic counter keeps concurrent
 * callers from getting the same value.
 */
package com.intellij.ml.inline.completion.impl.id

import java.util.concurrent.atomic.AtomicLong

object NativeServerIdFactory {
  private val lastId = AtomicLong(0)
  fun getNext() = NativeServerId(lastId.getAndIncrement())
}
