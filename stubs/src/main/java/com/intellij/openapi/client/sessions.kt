// Stand-in for the host platform's shorthand for the client sessions of the application.
package com.intellij.openapi.client

import com.intellij.openapi.application.Application

fun Application.sessions(kind: ClientKind): List<ClientAppSession> = ClientSessionsUtil.appSessions(kind)
