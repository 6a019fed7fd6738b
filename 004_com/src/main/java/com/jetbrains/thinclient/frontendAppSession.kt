package com.jetbrains.thinclient

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager

/** The session of this frontend in its backend's application, or null while none is connected. */
fun getFrontendAppSessionOrNull(): ClientAppSession? = ClientSessionsManager.getAppSession(ClientId.localId)

/**
 * Throws IllegalStateException instead of returning null; use the OrNull form where having no
 * connection is normal.
 */
fun getFrontendAppSession(): ClientAppSession = getFrontendAppSessionOrNull() ?: error("The frontend is not connected")
