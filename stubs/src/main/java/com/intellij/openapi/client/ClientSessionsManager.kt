// Stand-in for the host platform's client sessions: the session of each client connected to a project.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

object ClientSessionsManager {
  private val sessions = ConcurrentHashMap<Pair<Project, ClientId>, ClientProjectSession>()

  /** The host's part: [clientId] connected to [project]. */
  fun addProjectSession(project: Project, clientId: ClientId): ClientProjectSession =
    sessions.computeIfAbsent(project to clientId) { ClientProjectSession(clientId, project) }

  private val appSessions = ConcurrentHashMap<ClientId, ClientAppSession>()

  /** The host's part: [clientId] connected to the application. */
  fun addAppSession(clientId: ClientId): ClientAppSession = appSessions.computeIfAbsent(clientId) { ClientAppSession(it) }

  @JvmStatic fun getAppSession(clientId: ClientId): ClientAppSession? = appSessions[clientId]

  @JvmStatic fun getProjectSession(project: Project, clientId: ClientId): ClientProjectSession? = sessions[project to clientId]
}
