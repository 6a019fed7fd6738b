// Stand-in for the remote-development launcher's access to a host: runs commands there.
package com.jetbrains.gateway.ssh

interface HighLevelHostAccessor {
  /** Runs [command] on the host; its exit code and output. */
  suspend fun runCommand(vararg command: String): Pair<Int, String>
}
