// Stand-in for the host platform's target a run configuration runs on.
package com.intellij.execution

abstract class ExecutionTarget {
  abstract val id: String
}
