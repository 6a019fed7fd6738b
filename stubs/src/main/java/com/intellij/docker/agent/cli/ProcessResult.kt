// Stand-in for the container plugin's result of a finished process: exit code and output lines.
package com.intellij.docker.agent.cli

data class ProcessResult(val exitCode: Int, val stdOut: List<String>, val stdErr: List<String>)
