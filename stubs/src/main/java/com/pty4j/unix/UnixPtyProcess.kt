// Stand-in for the pty library's process on Unix, which can be sent a hang-up.
package com.pty4j.unix

import com.pty4j.PtyProcess

class UnixPtyProcess(process: Process) : PtyProcess(process) {
  /** Sends SIGHUP to the process. */
  fun hangup() {
    ProcessBuilder("kill", "-HUP", pid().toString()).start().waitFor()
  }
}
