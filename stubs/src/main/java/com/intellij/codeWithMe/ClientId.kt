// Stand-in for the host platform's client id: which participant of a shared session a call is made for.
package com.intellij.codeWithMe

import kotlinx.coroutines.asContextElement

data class ClientId(val value: String) {
  override fun toString(): String = value

  companion object {
    internal val currentId = ThreadLocal<ClientId?>()

    /** The participant of this process; on the host, the host. */
    @JvmStatic val localId: ClientId = ClientId("Host")
    @JvmStatic val current: ClientId get() = currentOrNull ?: localId
    @JvmStatic val currentOrNull: ClientId? get() = currentId.get()

    /** Runs [action] for [clientId], said explicitly. */
    @JvmStatic fun <T> withExplicitClientId(clientId: ClientId, action: () -> T): T = withClientId(clientId, action)

    /** Runs [action] for [clientId]. */
    @JvmStatic fun <T> withClientId(clientId: ClientId, action: () -> T): T {
      val previous = currentId.get()
      currentId.set(clientId)
      try {
        return action()
      }
      finally {
        currentId.set(previous)
      }
    }
  }
}

/** A coroutine context in which this is the current client id. */
fun ClientId.asContextElement(): kotlin.coroutines.CoroutineContext = ClientId.currentId.asContextElement(this)
