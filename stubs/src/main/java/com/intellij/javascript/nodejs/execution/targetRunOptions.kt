// Stand-in for the Node.js plugin's options of a configuration's Node run: debugged when a debug configurator is given.
package com.intellij.javascript.nodejs.execution

import com.intellij.javascript.debugger.CommandLineDebugConfigurator

fun targetRunOptions(debugConfigurator: CommandLineDebugConfigurator?, configuration: Any?): NodeTargetRunOptions =
  NodeTargetRunOptions.of(debugConfigurator != null)
