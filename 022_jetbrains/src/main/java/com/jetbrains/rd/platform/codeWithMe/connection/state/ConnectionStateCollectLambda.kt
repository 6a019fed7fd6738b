package com.jetbrains.rd.platform.codeWithMe.connection.state

import kotlinx.coroutines.CoroutineScope

internal class ConnectionStateCollectLambda(private val owner: ConnectionStateHolder) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        owner.eventFlow.collect(EventFlowCollector(owner))
    }
}
