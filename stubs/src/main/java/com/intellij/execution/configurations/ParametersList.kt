// Stand-in for the host platform's list of command-line parameters: its parser.
package com.intellij.execution.configurations

import com.intellij.util.execution.ParametersListUtil

object ParametersList {
  @JvmStatic
  fun parse(string: String): Array<String> = ParametersListUtil.parse(string).toTypedArray()
}
