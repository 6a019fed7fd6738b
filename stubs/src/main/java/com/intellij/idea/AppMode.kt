// Stand-in for the host platform's application mode: a remote-development host when started with `idea.remote.dev.host`.
package com.intellij.idea

object AppMode {
  @JvmStatic fun isRemoteDevHost(): Boolean = System.getProperty("idea.remote.dev.host").toBoolean()
}
