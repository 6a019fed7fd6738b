// Stand-in for the host platform's environment of one run: its executor, project, a new execution id, user data.
package com.intellij.execution.runners

import com.intellij.execution.Executor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.atomic.AtomicLong

class ExecutionEnvironment(val executor: Executor, val project: Project) : UserDataHolderBase() {
  val executionId: Long = lastId.incrementAndGet()

  private companion object {
    val lastId = AtomicLong()
  }
}
