// Stand-in for the reactive framework's scheduler: the place where queued actions run.
package com.jetbrains.rd.util.reactive

interface IScheduler {
  fun queue(action: () -> Unit)
}
