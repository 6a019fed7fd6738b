// Stand-in for the host platform's flow throttling: the latest value at most once per [timeMs], the first at once.
package com.intellij.platform.util.coroutines.flow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow

fun <T> Flow<T>.throttle(timeMs: Long): Flow<T> = flow {
  this@throttle.conflate().collect {
    emit(it)
    delay(timeMs)
  }
}
