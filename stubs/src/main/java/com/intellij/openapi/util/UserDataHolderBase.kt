// Stand-in for the host platform's holder of user data: values by typed key.
package com.intellij.openapi.util

import java.util.concurrent.ConcurrentHashMap

open class UserDataHolderBase : UserDataHolder {
  private val data = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = data[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) data.remove(key) else data[key] = value
  }

  /** The value under [key]; [value] is put there first when there is none. */
  fun <T : Any> putUserDataIfAbsent(key: Key<T>, value: T): T {
    @Suppress("UNCHECKED_CAST")
    return data.putIfAbsent(key, value) as T? ?: value
  }
}
