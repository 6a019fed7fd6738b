/*
 * Enumerates the ways the Node.js test runner can load TypeScript, each shown in the UI through a
 * localized label. The companion restores a loader from its stored name and checks whether Node
 * options already preload a module.
 */
package com.jetbrains.nodejs.testRunner

import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.nodejs.NodeJSBundle
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

/**
 * Controls how the Node.js test runner handles TypeScript files.
 */
internal enum class NodeJsTestRunnerTypeScriptLoader(@PropertyKey(resourceBundle = "messages.NodeJSBundle") labelId: String) {
  TS_NODE("rc.nodejs.test.runner.type_script_loader.ts_node"),
  TSX("rc.nodejs.test.runner.type_script_loader.tsx"),
  MANUAL_SETUP_IN_NODE_OPTION("rc.nodejs.test.runner.type_script_loader.manual_setup_in_node_option");

  val label: Supplier<String> = NodeJSBundle.messagePointer(labelId)

  override fun toString(): String = label.get()

  companion object {
    val DEFAULT = MANUAL_SETUP_IN_NODE_OPTION

    // Falls back to DEFAULT when valueOf rejects the name, for example an empty or unknown stored
    // value.
    fun valueOfOrDefault(name: String): NodeJsTestRunnerTypeScriptLoader {
      return try {
        valueOf(name)
      }
      catch (_: Exception) {
        DEFAULT
      }
    }

    // Splits the options into parameters and accepts either a bare flag or its flag=value form, so
    // "--require ts-node/register" and "--import=tsx" both give true.
    fun hasLoaderInNodeOptions(nodeOptions: String): Boolean {
      return ParametersListUtil.parse(nodeOptions).any { parameter ->
        CLI_LOADER_OPTIONS.any { option ->
          option == parameter || parameter.startsWith("$option=")
        }
      }
    }
  }
}

private val CLI_LOADER_OPTIONS = setOf("-r", "--require", "--import")
