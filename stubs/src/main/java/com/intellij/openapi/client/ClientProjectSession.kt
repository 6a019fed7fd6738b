// Stand-in for the host platform's session of one client in a project.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project

class ClientProjectSession(val clientId: ClientId, val project: Project, val kind: ClientKind = ClientKind.REMOTE, val name: String = clientId.value,
                           val appSession: ClientAppSession = ClientAppSession(clientId, kind)) {
  /** Whether this client owns the backend. */
  val isController: Boolean get() = appSession.isController

  constructor(project: Project, kind: ClientKind, name: String) : this(ClientId(name), project, kind, name)
}
