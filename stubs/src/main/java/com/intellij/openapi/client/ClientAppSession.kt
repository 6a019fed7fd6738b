// Stand-in for the host platform's application-level session of one client, until it is disposed; the controller is
// the client that owns the backend.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable

class ClientAppSession(val clientId: ClientId, val kind: ClientKind = ClientKind.REMOTE, val isController: Boolean = false) : Disposable {
  val isLocal: Boolean get() = kind == ClientKind.LOCAL
  val isRemote: Boolean get() = kind == ClientKind.REMOTE
  @Volatile var isDisposed = false
    private set

  override fun dispose() {
    isDisposed = true
  }
}
