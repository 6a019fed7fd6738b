// Stand-in for the host platform's start mode: a remote development host when the system property says so.
package com.intellij.idea

object AppMode {
  /** Whether the IDE runs from its development server (the system property "idea.dev.server"). */
  @JvmStatic
  fun isDevServer(): Boolean = java.lang.Boolean.getBoolean("idea.dev.server")

  @JvmStatic
  fun isRemoteDevHost(): Boolean = java.lang.Boolean.getBoolean("idea.remote.dev.host")
}
