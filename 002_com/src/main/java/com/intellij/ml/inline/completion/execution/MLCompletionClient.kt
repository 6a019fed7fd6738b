/*
 * Declares a named client whose suspending composeContext turns a request into a context, possibly
 * null.
 */
package com.intellij.ml.inline.completion.execution

import com.intellij.ml.inline.completion.impl.MLCompletionRequest

interface MLCompletionClient<Context : MLCompletionContext, Request : MLCompletionRequest> {
    val name: String

    suspend fun composeContext(request: Request): Context?
}
