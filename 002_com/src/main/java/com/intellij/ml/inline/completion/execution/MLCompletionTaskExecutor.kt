/*
 * Runs completion tasks one at a time on the service scope and exposes each task's output as a
 * flow. execute builds a lazily started job. It then polls the shared runningExecution slot until
 * that slot is empty, finished or interruptible, and claims it with compareAndSet. It cancels and
 * awaits the previous job before starting the new one. The new job's completion handler closes its
 * channel and frees the slot.
 */
package com.intellij.ml.inline.completion.execution

import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionLogger
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

@Service
class MLCompletionTaskExecutor(private val cs: CoroutineScope) {

    /**
     * Only changed through compareAndSet, so of two callers comparing against the same value only
     * one can claim it.
     */
    private val runningExecution = AtomicReference<Execution?>()

    private data class Execution(val task: MLCompletionTask<*>, val job: Job)

    suspend fun <T: Any> execute(
        task: MLCompletionTask<T>
    ): Flow<T> {

        currentCoroutineContext().ensureActive()

        // Unlimited capacity keeps the task's sends from ever suspending on a slow collector.
        val output = Channel<T>(Channel.UNLIMITED)

        val newExecution = Execution(
            task,
            cs.launch(start = CoroutineStart.LAZY) {
                task.execute(output)
            }
        )

        /*
        As soon as output Channel is closed, we can schedule new calls.
        If both execution A and B wait for the completion of the previous execution job,
        then execution B will schedule itself later.
        */
        newExecution.job.invokeOnCompletion {
            output.close()
            // Frees the slot only if it still holds this execution, leaving any newer one in
            // place.
            runningExecution.compareAndSet(newExecution, null)
        }

        var curExecution: Execution?

        try {
        while(true) {
            currentCoroutineContext().ensureActive()

            curExecution = runningExecution.get()

            // For example, a running task that cannot be interrupted keeps this loop polling every
            // 10 ms until its job completes.
            if (
                curExecution == null
                || curExecution.job.isCompleted
                || curExecution.task.canBeInterruptedByNewerTask()
            ) {
                if (runningExecution.compareAndSet(curExecution, newExecution))
                    break
            }

            delay(10)
        }

        // Joining ensures the old task has stopped before the new one starts.
        curExecution?.job?.cancelAndJoin()
        } catch (e: Throwable) {
            // A cancelled lazy job never runs, and its completion handler still closes the
            // channel.
            newExecution.job.cancel()
            throw e
        }

        newExecution.job.start()

        return output.receiveAsFlow()
    }

    companion object {
        fun getInstance(): MLCompletionTaskExecutor = service()

        private val LOG: MLCompletionLogger = MLCompletionLogger(Logger.getInstance(Companion::class.java))
    }
}
