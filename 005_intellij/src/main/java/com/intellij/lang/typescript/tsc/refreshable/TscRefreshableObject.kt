package com.intellij.lang.typescript.tsc.refreshable

import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.openapi.diagnostic.Logger

/** How to read an object again from the service once the one held is outdated. */
interface TscObjectPointer<S : Any, T> {
  fun getSource(): TscRefreshableObject<S>?
  fun getValue(): T?
}

/** An object read from the service that is read again through its pointer when asked after it went out of date. */
open class TscRefreshableObject<T : Any>(initial: T, private val pointer: TscObjectPointer<*, T>) {
  @Volatile
  private var current: T = initial

  fun getValue(isUpToDate: (T) -> Boolean): T? {
    // When the pointer cannot read the object again, null is returned and the outdated value stays
    // held.
    if (!isUpToDate(current)) current = pointer.getValue() ?: return null
    return current
  }

  /**
   * Gives the held value without checking it, so it may be outdated.
   */
  val value: T get() = current

  companion object {
    private val LOG = Logger.getInstance(TscRefreshableObject::class.java)

    fun logError(message: String) {
      LOG.warn(message)
    }
  }
}

class TscRefreshableType<T : Type>(initial: T, pointer: TscObjectPointer<*, T>) : TscRefreshableObject<T>(initial, pointer) {
  /**
   * Read from the held type, with no refresh.
   */
  val flags: Long get() = value.flags
}
