// Stand-in for the host platform's result of a finished process: exit code and whole output.
package com.intellij.execution.processTools

class ProcessExecutionResult(val exitCode: Int, val stdOut: ByteArray, val stdErr: ByteArray)
