// Stand-in for the host platform's plain result of starting a run.
package com.intellij.execution

import com.intellij.execution.ui.ExecutionConsole

class DefaultExecutionResult(override val executionConsole: ExecutionConsole?) : ExecutionResult
