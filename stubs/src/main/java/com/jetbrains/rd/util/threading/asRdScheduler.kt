// Stand-in for the reactive framework's scheduler over an executor.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.Executor

fun Executor.asRdScheduler(order: ExecutionOrder): IScheduler = object : IScheduler {
  override fun queue(action: () -> Unit) = execute(action)
}
