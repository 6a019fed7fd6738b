// Stand-in for the remote agent's provider extension: sets up the environment a path belongs to.
package com.intellij.platform.eel.provider

interface EelProvider {
  suspend fun tryInitialize(path: String)
}
