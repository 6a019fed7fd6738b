// Stand-in for the host platform's handling of program parameters: split as a shell would (no macros are known here).
package com.intellij.execution.util

import com.intellij.util.execution.ParametersListUtil

object ProgramParametersConfigurator {
  @JvmStatic
  fun expandMacrosAndParseParameters(parameters: String?): List<String> = if (parameters.isNullOrBlank()) emptyList() else ParametersListUtil.parse(parameters)
}
