// Stand-in for the host platform's suspending wait for a future: hands on to kotlinx-coroutines.
package com.intellij.util.io

import java.util.concurrent.CompletionStage
import kotlinx.coroutines.future.await as awaitStage

suspend fun <T> CompletionStage<T>.await(): T = awaitStage()
