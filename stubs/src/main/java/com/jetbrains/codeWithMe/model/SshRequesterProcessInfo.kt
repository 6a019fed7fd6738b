// Stand-in for the collaboration protocol's description of the backend process that asks the ssh agent.
package com.jetbrains.codeWithMe.model

class SshRequesterProcessInfo(val pid: Int, val executable: String, val fullCommandLine: String, val processTree: String? = null) {
  companion object {
    /** A process the backend describes in one line only. */
    fun described(description: String?) = SshRequesterProcessInfo(-1, "", description.orEmpty())
  }
}
