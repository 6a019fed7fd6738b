// Stand-in for the host platform's client sessions: those the host's connection code registers, each until its
// disposable is disposed.
package com.intellij.openapi.client

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

object ClientSessionsUtil {
  private val all = CopyOnWriteArrayList<ClientProjectSession>()

  @JvmStatic
  fun sessions(project: Project, kind: ClientKind): List<ClientProjectSession> = all.filter { it.project == project && it.kind == kind }

  /** A client connected: its session counts until [parent] is disposed. */
  @JvmStatic
  fun register(session: ClientProjectSession, parent: Disposable) {
    all.add(session)
    Disposer.register(parent) { all.remove(session) }
  }

  /** The application sessions of the clients of [kind] connected now. */
  @JvmStatic
  fun appSessions(kind: ClientKind): List<ClientAppSession> = all.map { it.appSession }.filter { it.kind == kind }.distinct()
}
