// Stand-in for the backend's debugger host: whether a client's debugger tool window is sent as remote UI, as the
// registry key `rdserver.debugger.lux` says.
package com.jetbrains.rdserver.debugger

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.registry.Registry

object BackendDebuggerHost {
  fun useLuxDebugger(session: ClientAppSession): Boolean = Registry.`is`("rdserver.debugger.lux")
}
