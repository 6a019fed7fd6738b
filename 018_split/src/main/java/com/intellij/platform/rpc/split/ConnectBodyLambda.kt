/*
 * Binds a transport to a suspending body so that a later invoke runs the body with that transport
 * as receiver in the caller's scope.
 */
package com.intellij.platform.rpc.split

import fleet.rpc.core.Transport
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.CoroutineScope

internal class ConnectBodyLambda(
  private val body: suspend CoroutineScope.(Transport<TransportMessage>) -> Unit,
  private val transport: Transport<TransportMessage>,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    return scope.body(transport)
  }
}
