// Stand-in for the host platform's application-level session of one client, until it is disposed.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable

class ClientAppSession(val clientId: ClientId) : Disposable {
  @Volatile var isDisposed = false
    private set

  override fun dispose() {
    isDisposed = true
  }
}
