// Stand-in for the host platform's plain result of starting a run: its console, process and the actions it offers.
package com.intellij.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.actionSystem.AnAction

class DefaultExecutionResult(override val executionConsole: ExecutionConsole?, override val processHandler: ProcessHandler? = null,
                             vararg val actions: AnAction) : ExecutionResult
