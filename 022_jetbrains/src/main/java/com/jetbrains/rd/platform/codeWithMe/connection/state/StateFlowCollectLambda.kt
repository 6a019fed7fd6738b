package com.jetbrains.rd.platform.codeWithMe.connection.state

import kotlinx.coroutines.CoroutineScope

internal class StateFlowCollectLambda(private val owner: ConnectionStateHolder) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        owner.mutableStateFlow.collect(ConnectionStateEmitter(owner))
    }
}
