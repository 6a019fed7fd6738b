// Stand-in for the host platform's session of one client in a project.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project

class ClientProjectSession(val project: Project, val kind: ClientKind, val name: String)
