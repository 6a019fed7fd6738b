// Stand-in for the JavaScript plugin's linter suppressor: packages the user forbade to run (system property
// "js.linter.suppressed.packages", paths separated by the path separator).
package com.intellij.lang.javascript.linter

import java.io.File

object JSLinterExecutionSuppressor {
  @JvmStatic
  fun executionIsSuppressed(packagePath: String?): Boolean =
    packagePath != null && System.getProperty("js.linter.suppressed.packages").orEmpty().split(File.pathSeparatorChar).any { it.isNotEmpty() && packagePath.startsWith(it) }
}
