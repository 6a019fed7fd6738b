package com.jetbrains.rd.platform.codeWithMe.entrycache

/**
 * Suspend lambda that runs [runStatic] for the cache with its lifetime and duration.
 */
private class LifetimeDelayLambda(
    private val outer: WireEntryCache,
) {
    suspend operator fun invoke() {
        runStatic(outer, outer.lifetime, delayOf(outer))
    }
}
