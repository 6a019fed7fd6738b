// Stand-in for the host platform's command line: an executable and its arguments, started as a process.
package com.intellij.execution.configurations

import java.io.File

class GeneralCommandLine(val exePath: String, vararg parameters: String) {
  val parameters: MutableList<String> = parameters.toMutableList()
  var workDirectory: File? = null
  val environment: MutableMap<String, String> = LinkedHashMap()

  fun createProcess(): Process = ProcessBuilder(listOf(exePath) + parameters).apply {
    workDirectory?.let { directory(it) }
    environment().putAll(environment)
  }.start()

  override fun toString(): String = (listOf(exePath) + parameters).joinToString(" ")
}
