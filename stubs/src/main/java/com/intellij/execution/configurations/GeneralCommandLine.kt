// Stand-in for the host platform's command line: an executable, its parameters, folder and charset, started as a process.
package com.intellij.execution.configurations

import com.intellij.execution.process.OSProcessHandler
import java.nio.charset.Charset

class GeneralCommandLine(private val command: List<String>) {
  var charset: Charset = Charsets.UTF_8

  constructor(exePath: String, vararg parameters: String) : this(listOf(exePath) + parameters)

  fun createProcess(): Process = ProcessBuilder(command).start()

  fun createProcessHandler(): OSProcessHandler = OSProcessHandler(ProcessBuilder(command).start(), command.joinToString(" "))
}
