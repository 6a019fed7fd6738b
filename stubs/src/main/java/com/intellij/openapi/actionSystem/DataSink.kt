// Stand-in for the host platform's sink that a data provider puts an action's data in: values now, or computed when
// asked for; read back as a data context.
package com.intellij.openapi.actionSystem

class DataSink : DataContext {
  private val values = LinkedHashMap<String, () -> Any?>()

  operator fun <T> set(key: DataKey<T>, value: T?) {
    if (value != null) values[key.name] = { value }
  }

  fun <T> lazy(key: DataKey<T>, compute: () -> T?) {
    values[key.name] = compute
  }

  /** Says that [key] has no value, unless it is given one later. */
  fun <T> lazyNull(key: DataKey<T>) {
    values[key.name] = { null }
  }

  override fun getData(dataId: String): Any? = values[dataId]?.invoke()
}
