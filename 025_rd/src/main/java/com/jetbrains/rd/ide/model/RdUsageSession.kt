package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.ViewableList

/**
 * One find-usages search shown on the other side: the usages found, in the batches they were sent in.
 */
class RdUsageSession {
    val usages = RdUsages()

    class RdUsages {
        // Each element is one batch; the usages found so far are all batches taken in order.
        val items = ViewableList<List<RdUsageBase>>()
    }
}
