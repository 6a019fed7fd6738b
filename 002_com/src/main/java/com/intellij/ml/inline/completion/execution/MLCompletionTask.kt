/*
 * Declares completion work that sends its results into a given channel and says whether a newer
 * task may preempt it.
 */
package com.intellij.ml.inline.completion.execution

import kotlin.time.Duration
import kotlinx.coroutines.channels.Channel

interface MLCompletionTask<out T> {

    val abortTimeout: Duration

    fun canBeInterruptedByNewerTask(): Boolean

    suspend fun execute(output: Channel<@UnsafeVariance T>)
}
