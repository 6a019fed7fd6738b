package com.jetbrains.rd.platform.codeWithMe.channel

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that forwards only `false` values to [downstream].
 */
class FilteringCollector<T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            downstream.emit(value)
        }
    }
}
