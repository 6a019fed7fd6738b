// Stand-in for the host platform's default executor: plain "Run".
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultRunExecutor private constructor() : Executor("Run") {
  companion object {
    private val instance = DefaultRunExecutor()

    @JvmStatic
    fun getRunExecutorInstance(): Executor = instance
  }
}
