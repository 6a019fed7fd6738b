// Stand-in for the host platform's default target: this machine.
package com.intellij.execution

class DefaultExecutionTarget private constructor() : ExecutionTarget() {
  override val id = "default_target"

  companion object {
    @JvmField val INSTANCE = DefaultExecutionTarget()
  }
}
