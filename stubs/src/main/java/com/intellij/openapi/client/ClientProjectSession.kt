// Stand-in for the host platform's session of one client in a project.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project

class ClientProjectSession(val clientId: ClientId, val project: Project, val kind: ClientKind = ClientKind.REMOTE, val name: String = clientId.value) {
  constructor(project: Project, kind: ClientKind, name: String) : this(ClientId(name), project, kind, name)
}
