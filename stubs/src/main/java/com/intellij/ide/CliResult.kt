// Stand-in for the host platform's outcome of a command given on the command line: an exit code and a message.
package com.intellij.ide

data class CliResult(val exitCode: Int, val message: String?) {
  companion object {
    @JvmField val OK = CliResult(0, null)
  }
}
