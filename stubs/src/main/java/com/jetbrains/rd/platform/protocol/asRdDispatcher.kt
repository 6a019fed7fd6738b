// Stand-in for the protocol platform's dispatcher of a protocol scheduler: its background scheduler runs actions on a pool thread.
package com.jetbrains.rd.platform.protocol

import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.util.reactive.IScheduler

class RdDispatcher(val scheduler: IScheduler) {
  val backgroundScheduler: IScheduler = object : IScheduler {
    override fun queue(action: () -> Unit) = AppExecutorUtil.getAppExecutorService().execute(action)
  }
}

val IScheduler.asRdDispatcher: RdDispatcher get() = RdDispatcher(this)
