// Stand-in for the host platform's typed key of user data.
package com.intellij.openapi.util

class Key<T> private constructor(val name: String) {
  override fun toString() = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}
