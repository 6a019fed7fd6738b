// Stand-in for the protocol client's access to the frontend's own session in the application.
package com.jetbrains.rdclient.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager

val Application.frontendSessionOrNull: ClientAppSession? get() = ClientSessionsManager.getAppSession(ClientId.localId)
