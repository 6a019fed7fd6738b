// Stand-in for the host platform's data key: a typed data id of a data context.
package com.intellij.openapi.actionSystem

class DataKey<T> private constructor(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun getData(dataContext: DataContext): T? = dataContext.getData(name) as T?

  override fun toString(): String = name

  companion object {
    /**
     * Each call makes a new key here, unlike the platform, which returns one shared key per name.
     */
    @JvmStatic
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}
