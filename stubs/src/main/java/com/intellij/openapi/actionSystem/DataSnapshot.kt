// Stand-in for the host platform's data already known of an action's context, read by key.
package com.intellij.openapi.actionSystem

interface DataSnapshot {
  operator fun <T> get(key: DataKey<T>): T?
}
