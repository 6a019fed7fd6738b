// Stand-in for the host platform's session of one client in the application; the controller is the client that
// owns the backend.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId

class ClientAppSession(val clientId: ClientId, val kind: ClientKind, val isController: Boolean = false)
