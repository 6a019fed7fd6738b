// Stand-in for the host platform's command line: an executable, its parameters, folder and charset, started as a process.
package com.intellij.execution.configurations

import com.intellij.execution.process.OSProcessHandler
import java.io.File
import java.nio.charset.Charset

/**
 * Starts a process from one list, executable then parameters, plus the extra environment.
 */
class GeneralCommandLine(command: List<String>) {
  constructor() : this(emptyList())

  /** Which environment of the IDE the process starts from. */
  enum class ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

  constructor(exePath: String, vararg parameters: String) : this(listOf(exePath) + parameters)

  private val command = command.toMutableList()
  var charset: Charset = Charsets.UTF_8
  var workDirectory: File? = null
  val environment: MutableMap<String, String> = LinkedHashMap()
  var parentEnvironmentType: ParentEnvironmentType = ParentEnvironmentType.CONSOLE

  /**
   * Unlike the platform's, this parameters list includes the executable, first.
   */
  val parametersList: MutableList<String> get() = command

  fun withParentEnvironmentType(type: ParentEnvironmentType): GeneralCommandLine = apply { parentEnvironmentType = type }

  fun withCharset(charset: Charset): GeneralCommandLine = apply { this.charset = charset }

  fun withWorkDirectory(directory: File?): GeneralCommandLine = apply { workDirectory = directory }

  fun addParameter(parameter: String) {
    command.add(parameter)
  }

  fun addParameters(parameters: List<String>) {
    command.addAll(parameters)
  }

  fun createProcess(): Process {
    val builder = ProcessBuilder(command).directory(workDirectory)
    if (parentEnvironmentType == ParentEnvironmentType.NONE) builder.environment().clear()
    builder.environment().putAll(environment)
    return builder.start()
  }

  fun createProcessHandler(): OSProcessHandler = OSProcessHandler(createProcess(), command.joinToString(" "))
}
