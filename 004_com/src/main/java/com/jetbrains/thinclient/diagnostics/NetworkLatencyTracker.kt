/*
 * Publishes the latest latency report as an observable status and downgrades it to a stale status
 * when no newer report arrives within a timeout. Each report ends the lifetime of the previous
 * report's timer coroutine, so only the newest report can ever be marked stale.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.rd.util.launchBackground
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.settings.timeouts.DurationProvider
import kotlinx.coroutines.delay

class NetworkLatencyTracker(connectionLifetime: Lifetime) {
    private val staleStatusCheckLifetimes = SequentialLifetimes(connectionLifetime)
    private val _networkLatency: Property<ThinClientNetworkLatency> = Property(ThinClientNetworkLatency.NotInitialized)

    val networkLatency: IPropertyView<ThinClientNetworkLatency> = _networkLatency

    fun reportNetworkLatency(latency: Int) {
        // Calling next() ends the previous lifetime first, so an older stale timer cannot
        // overwrite this report, even a negative one.
        val lifetime = staleStatusCheckLifetimes.next()

        // A negative latency means no host connection, and no stale timer is started for it.
        if (latency < 0) {
            _networkLatency.value = ThinClientNetworkLatency.NoConnectionToHost
            return
        }

        _networkLatency.value = ThinClientNetworkLatency.Connected(latency)

        // Unless another report arrives before the timeout, the reported value is marked as stale
        lifetime.launchBackground {
            delay(DurationProvider.Companion.staleLatencyTimeout().current())

            // The last latency is kept but flagged as not refreshed by the gateway.
            _networkLatency.value = ThinClientNetworkLatency.NoValueFromGateway(latency)
        }
    }
}
