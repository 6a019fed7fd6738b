/*
 * Pairs a request id with a next-edit payload as one completion event.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

internal data class NextEditSessionMessage(val requestId: Long, val payload: NextEditSessionMessagePayload) : MLCompletionEvent
