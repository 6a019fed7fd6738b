// Stand-in for the JavaScript debugger's configurator of a command line to debug: it adds the debug options to a run.
package com.intellij.javascript.debugger

import com.intellij.execution.target.TargetedCommandLineBuilder

fun interface CommandLineDebugConfigurator {
  fun configureCommandLine(commandLine: TargetedCommandLineBuilder)
}
