// Stand-in for the host platform's data context: what an action event knows (project, file, ...) by data id.
package com.intellij.openapi.actionSystem

fun interface DataContext {
  fun getData(dataId: String): Any?

  fun <T> getData(key: DataKey<T>): T? = key.getData(this)
}
