package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.sessions

/** The session of the client that controls this unattended host. */
val Application.controllerSession: ClientAppSession
  get() = sessions(ClientKind.REMOTE).firstOrNull { it.isController } ?: error("No controller is connected")
