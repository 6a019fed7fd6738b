// Stand-in for the host platform's lazy value of a scope: computed in that scope once, on the first request.
package com.intellij.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async

@OptIn(ExperimentalCoroutinesApi::class)
fun <T> CoroutineScope.suspendingLazy(initializer: suspend CoroutineScope.() -> T): SuspendingLazy<T> {
  val deferred = async(start = CoroutineStart.LAZY, block = initializer)
  return object : SuspendingLazy<T> {
    override fun isInitialized(): Boolean = deferred.isCompleted
    override fun getInitialized(): T = deferred.getCompleted()
    override suspend fun getValue(): T = deferred.await()
  }
}
