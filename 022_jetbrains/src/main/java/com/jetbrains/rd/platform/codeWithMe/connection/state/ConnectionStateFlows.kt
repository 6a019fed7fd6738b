/*
 * Connects a LockedProperty's flow of activity values to a ConnectionStateHolder, suspending while
 * it collects.
 */
package com.jetbrains.rd.platform.codeWithMe.connection.state

import com.jetbrains.rd.platform.codeWithMe.events.ActivityCounter
import com.jetbrains.rd.platform.codeWithMe.events.LockedProperty
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
suspend fun LockedProperty.collectConnectionStates(clientConnectionState: ConnectionStateHolder) {
    // collect returns only once the flow completes, and each value reaches the holder through
    // ConnectionStateCollector.
    asFlow().collect(ConnectionStateCollector<ActivityCounter>(clientConnectionState))
}
