// Stand-in for the remote agent's descriptor of an environment: its OS, and the API to it on demand.
package com.intellij.platform.eel

import com.intellij.platform.eel.path.EelPath

interface EelDescriptor {
  val operatingSystem: EelPath.OS
  suspend fun upgrade(): EelApi
}
