/*
 * Wraps a native-server payload together with the server id, forming one diagnostic completion
 * event.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.id.NativeServerId

internal data class NativeServerMessage(val serverId: NativeServerId, val payload: NativeServerPayload) : MLCompletionEvent
