// Stand-in for the host platform's condition checks.
package com.intellij.diagnostic

object Checks {
  @JvmStatic fun check(condition: Boolean) = check(condition) { "Check failed" }
  @JvmStatic fun require(condition: Boolean) = require(condition) { "Requirement failed" }
}
