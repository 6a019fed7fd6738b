// Stand-in for the host platform's handling of a command sent to the running IDE from the command line: the
// `commandLineProcessor` extension whose command is the first argument takes it.
package com.intellij.ide

import com.intellij.openapi.extensions.ExtensionPointName

interface CommandLineProcessor {
  val command: String

  suspend fun process(args: List<String>): CliResult

  companion object {
    val EP_NAME = ExtensionPointName<CommandLineProcessor>("com.intellij.commandLineProcessor")

    /** Runs [args] (a command and its arguments) by the processor of the command; exit code 1 if there is none. */
    suspend fun processExternalCommandLine(args: List<String>): CliResult {
      val processor = EP_NAME.extensionList.firstOrNull { it.command == args.firstOrNull() }
      return processor?.process(args.drop(1)) ?: CliResult(1, "Unknown command: ${args.joinToString(" ")}")
    }
  }
}
