/*
 * Turns a flow of connection activity values into connection state kinds and hands each one to a
 * ConnectionStateHolder. Each value is matched by its type and forwarded through the holder's
 * emitState. The fault and decline branches carry the value's message text along.
 */
package com.jetbrains.rd.platform.codeWithMe.connection.state

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.rd.platform.codeWithMe.events.ActiveState
import com.jetbrains.rd.platform.codeWithMe.events.ActivityCounter
import com.jetbrains.rd.platform.codeWithMe.events.ClosedEvent
import com.jetbrains.rd.platform.codeWithMe.events.ConnectedEvent
import com.jetbrains.rd.platform.codeWithMe.events.DeclinedEvent
import com.jetbrains.rd.platform.codeWithMe.events.DisconnectedState
import kotlinx.coroutines.flow.FlowCollector

/**
 * The when is emit's expression body, so it must cover every ActivityCounter subtype, and a new
 * subtype compiles only once a branch is added. Each value leads to exactly one emitState call.
 */
internal class ConnectionStateCollector<T>(private val owner: ConnectionStateHolder) : FlowCollector<ActivityCounter> {

    // Maps each connection event to the matching connection state kind
    override suspend fun emit(value: ActivityCounter) =
        when (value) {
            is DisconnectedState -> owner.emitState(ConnectionStateKind.Connecting)
            is ConnectedEvent -> owner.emitState(ConnectionStateKind.Connected)
            is ClosedEvent -> owner.emitState(ConnectionStateKind.Closed)
            is ActiveState -> owner.emitState(ConnectionStateKind.Faulted(value.message))
            is DeclinedEvent -> owner.emitState(ConnectionStateKind.Declined(value.declineInfoMessage))
        }
}
