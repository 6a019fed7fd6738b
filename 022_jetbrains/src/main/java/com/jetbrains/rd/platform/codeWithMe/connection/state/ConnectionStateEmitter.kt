/*
 * Collects ConnectionStateKind values and forwards each one, in arrival order, to the owning
 * holder's handleState.
 */
package com.jetbrains.rd.platform.codeWithMe.connection.state

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateEmitter(private val owner: ConnectionStateHolder) : FlowCollector<ConnectionStateKind> {

    override suspend fun emit(value: ConnectionStateKind) {
        emitState(value)
    }

    /**
     * Can be called directly, without a flow; emit delegates here, so both paths reach handleState
     * the same way.
     */
    suspend fun emitState(value: ConnectionStateKind) {
        owner.handleState(value)
    }
}
