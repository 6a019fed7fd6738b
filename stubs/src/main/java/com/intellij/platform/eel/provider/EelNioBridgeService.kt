// Stand-in for the host platform's bridge of local paths to remote environments: the roots registered for each
// environment's descriptor.
package com.intellij.platform.eel.provider

import com.intellij.platform.eel.EelDescriptor
import java.util.concurrent.ConcurrentHashMap

class EelNioBridgeService private constructor() {
  private val roots = ConcurrentHashMap<String, EelDescriptor>()

  fun register(root: String, descriptor: EelDescriptor) {
    roots[root] = descriptor
  }

  fun deregister(descriptor: EelDescriptor) {
    roots.values.removeIf { it == descriptor }
  }

  /** The descriptor of the environment whose root holds [path]. */
  fun tryGetEelDescriptor(path: String): EelDescriptor? = roots.entries.firstOrNull { path == it.key || path.startsWith(it.key + "/") }?.value

  companion object {
    private val instance = EelNioBridgeService()

    suspend fun getInstance(): EelNioBridgeService = instance

    fun getInstanceSync(): EelNioBridgeService = instance
  }
}
