/*
 * Sends commands to a JavaScript language service and waits for their answers, keeping cache
 * updates and sends in order under `cacheSyncLock`. The suspending `execute` takes the lock, has
 * `myCacheData` turn the command into a service object, sends it on `commandCoroutineScope`, and
 * then waits outside the lock for a `Mutex` that the answer callback releases. The blocking
 * `execute` and `executeNoBlocking` take the same lock on the calling thread and hand it to a task
 * on `myExecutorService`. That task (or a completion hook) releases it. Calls made with neither a
 * global progress indicator nor a `Job` are logged as errors and rerouted through a project-level
 * coroutine scope. A thread-local flag stops processors and consumers on the executor thread from
 * trying to take the cache lock again.
 */
package com.intellij.lang.javascript.service

import com.intellij.concurrency.currentThreadContext
import com.intellij.lang.javascript.service.JSLanguageServiceQueue.Holder
import com.intellij.lang.javascript.service.JSLanguageServiceQueue.ProcessConnector
import com.intellij.lang.javascript.service.JSLanguageServiceQueue.ServiceInfoReporter
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswerConsumer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.Consumer
import io.opentelemetry.api.trace.Span
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.function.BiFunction
import java.util.function.Supplier
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.future.await
import kotlinx.coroutines.job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

/**
 * Extension of [JSLanguageServiceExecutorImpl] that allows sending commands and wait for their execution.
 */
open class JSLanguageServiceQueueImpl(
  project: Project,
  protocol: JSLanguageServiceProtocol,
  connector: ProcessConnector?,
  reporter: ServiceInfoReporter,
  protected val myCacheData: JSLanguageServiceCacheData,
) : JSLanguageServiceExecutorImpl(project, protocol, connector, reporter), JSLanguageServiceQueue {

  /**
   * True only while an answer processor or after-send consumer runs on the executor thread;
   * `lockCacheCancellable` throws instead of waiting when it sees true.
   */
  private val preventCacheLock = ThreadLocal<Boolean>()

  /**
   * `cancelCommand` is filled in only for cancellable commands that expect no response, so the
   * caller can cancel such a command after it has been sent.
   */
  private data class CommandResultData(
    override val command: JSLanguageServiceCommand,
    override val payload: JSLanguageServiceObject,
    override val answer: JSLanguageServiceAnswer?,
    override val cancelCommand: (() -> Unit)?,
  ) : JSLanguageServiceQueue.CommandResult

  /**
   * Passes data from `sendUnderLock` to `awaitAnswerCancellable`: `answerMutex` starts locked and
   * is unlocked by the answer callback, after which `answer` holds the message, which may be null.
   */
  private class SendResult(
    val serviceObject: JSLanguageServiceObject,
    val answerMutex: Mutex,
    val answer: AtomicReference<JSLanguageServiceAnswer?>,
    val cancellationToken: JSLanguageServiceProtocol.CancellationToken,
  )

  /**
   * `startAction`/`endAction` wrap the whole call, including the early null return when the cache
   * yields nothing to send.
   */
  override suspend fun execute(
    command: JSLanguageServiceCommand,
    serviceObjectConsumer: ((JSLanguageServiceObject) -> Unit)?,
  ): JSLanguageServiceQueue.CommandResult? =
    withScopedServiceTraceSpan("executeSuspending") {
      /**
       * Captured in the caller's context, because the waiting coroutine below runs in
       * `commandCoroutineScope` and would not otherwise be cancelled with the caller.
       */
      val parentJob = currentCoroutineContext().job
      startAction(command)
      try {
      // The lock is held only while the cache is updated and the command is sent; the answer is
      // awaited after release, so other commands can proceed meanwhile.
      val sendResult = cacheSyncLock.withLock {
        sendUnderLock(command)
      } ?: return@withScopedServiceTraceSpan null
      // Runs after sending and outside the cache lock.
      serviceObjectConsumer?.invoke(sendResult.serviceObject)
      commandCoroutineScope.async {
        awaitAnswerCancellable(command, sendResult, parentJob)
      }.await()
      }
      finally {
        endAction()
      }
    }

  /**
   * Must run with `cacheSyncLock` held, which the helpers assert. Returns null when the cache
   * produces no object. The caller awaits the send on `commandCoroutineScope`, so the lock stays
   * held until `sendData` returns.
   */
  private suspend fun sendUnderLock(command: JSLanguageServiceCommand): SendResult? {
    val serviceObject = withServiceTraceSpan("updateCacheAndGetServiceObject") {
      try {
        updateCacheAndGetServiceObject(command)
      }
      catch (e: Exception) {
        trace { "Unlocking cache on error from updateCache for ${command.debugString}" }
        throw e
      }
    }
    if (serviceObject == null) {
      debug { "${command.debugString} - nothing to send" }
      return null
    }
    try {
      trace { "Offloading ${command.debugString} to the service coroutine" }
      return commandCoroutineScope.async {
        debug { "Start sendCommandCancellable for ${command.debugString}" }
        // Created locked, so the later `lock()` suspends until the callback unlocks it.
        val serviceAnswerMutex = Mutex(true)
        val ref = AtomicReference<JSLanguageServiceAnswer?>()
        // The answer is stored before unlocking, so the waiter sees it as soon as it acquires the
        // mutex.
        val cancellationToken = sendData(command, serviceObject) { message ->
          ref.set(message)
          serviceAnswerMutex.unlock()
        }
        SendResult(serviceObject, serviceAnswerMutex, ref, cancellationToken)
      }.await()
    }
    catch (e: Exception) {
      trace { "Command ${command.debugString} execution ended with exception $e" }
      throw e
    }
  }

  /**
   * Fallback for callers with no progress indicator and no `Job`: it logs an error and runs the
   * task in this service's coroutine scope. If the task returns null, the future completes with
   * null.
   */
  @Service(Service.Level.PROJECT)
  private class NonCancellableThreadCompatibilityService(private val cs: CoroutineScope) {
    fun <T> runInCompatibilityMode(task: () -> CompletableFuture<T>?): CompletableFuture<T?> {
      Holder.LOGGER.error(IllegalStateException(
        "Language server commands should be launched within a cancellable read action or within a coroutine."))
      return cs.async {
        task()?.await()
      }.asCompletableFuture()
    }
  }

  /**
   * Waits for the answer of an already sent command; the waiting coroutine is cancelled when [parentJob] fails.
   */
  private suspend fun awaitAnswerCancellable(
    command: JSLanguageServiceCommand,
    sendResult: SendResult,
    parentJob: Job,
  ): JSLanguageServiceQueue.CommandResult? {
    return try {
      val job = currentCoroutineContext().job
      // Any non-null completion cause of the caller's job cancels this waiting job; normal
      // completion leaves it alone. For example, a caller cancelled mid-wait makes `lock()` throw,
      // and the catch below then cancels the command on the service.
      parentJob.invokeOnCompletion {
        if (it != null) {
          job.cancel(CancellationException("Cancel because of parent job", it))
        }
      }
      trace { "Waiting for Language Service answer for ${command.debugString}" }
      try {
        // Waits at most `command.timeout`. A `TimeoutCancellationException` is a
        // `CancellationException`, so after logging here the outer catch also cancels the command
        // and rethrows it.
        withTimeout(command.timeout) {
          sendResult.answerMutex.lock()
        }
      } catch (e : TimeoutCancellationException) {
        // This `error` is the class's logging helper, so it does not throw by itself.
        error("Failed to process command ${command.command} - timed out", RuntimeException(e))
        throw e
      }
      if (command.isResponseExpected) {
        debug { "Language Service answer was received for ${command.debugString}" }
      } else {
        debug { "Command send, continuing, no Language Service answer expected for ${command.debugString}" }
      }

      // May still be null after unlocking if the callback delivered a null message.
      val answer = sendResult.answer.get()
      // If the executor left STARTED while waiting, any answer is dropped and null is returned.
      if (state == JSLanguageServiceExecutor.State.STARTED) {
        answer?.logIfError()
        CommandResultData(command,
                          sendResult.serviceObject,
                          answer,
                          if (command.isCancellable && !command.isResponseExpected)
                            ({ cancelCommand(command, sendResult.cancellationToken) })
                          else null)
      } else {
        null
      }
    }
    catch (e: IOException) {
      // Only while STARTED: a "Broken pipe" message is passed over silently, while any other I/O
      // failure is logged and the command is cancelled; both return null.
      if (state == JSLanguageServiceExecutor.State.STARTED) {
        val errorMessage = e.message
        if (errorMessage != "Broken pipe") {
          Holder.LOGGER.error(errorMessage, e)
          cancelCommand(command, sendResult.cancellationToken)
        }
      }
      null
    }
    catch (err: Throwable) {
      // Every other failure first cancels the command on the service. Cancellation and
      // control-flow exceptions are then rethrown; the rest are logged and become null.
      cancelCommand(command, sendResult.cancellationToken)
      when (err) {
        is ControlFlowException, is CancellationException -> {
          debug { "sendCommandCancellable was interrupted by ${err.javaClass}: ${command.debugString}" }
          throw err
        }
        else -> {
          Holder.LOGGER.error(err.message, err)
          null
        }
      }
    }
  }

  /**
   * Sends a protocol cancel only when a token exists, the executor is STARTED and the command is
   * cancellable; otherwise it at most writes a debug line.
   */
  private fun cancelCommand(command: JSLanguageServiceCommand, cancellationToken: JSLanguageServiceProtocol.CancellationToken?) {
    if (cancellationToken != null && state == JSLanguageServiceExecutor.State.STARTED) {
      if (command.isCancellable) {
        debug { "Cancelling command: ${command.debugString}" }
        protocol.cancelCommand(cancellationToken)
      }
      else {
        debug { "Command ${command.debugString} cannot be cancelled" }
      }
    }
  }

  /**
   * Takes the cache lock on the calling thread and tries the cache provider first. On a miss it
   * updates the cache and schedules `await` on `myExecutorService`; the lock passes to that task,
   * and `await` releases it once the data is sent. Returns null when there is nothing to send or
   * the executor rejects the task.
   */
  private fun <T, C : JSLanguageServiceCommand> executeBlocking(
    spanName: String,
    input: C,
    valueFromCacheProvider: Supplier<T?>?,
    answerProcessor: BiFunction<JSLanguageServiceObject, JSLanguageServiceAnswer, T>,
  ): CompletableFuture<T?>? {
    // Without a progress indicator or `Job`, the same call is repeated inside the compatibility
    // service's coroutine.
    if (ProgressManager.getGlobalProgressIndicator() == null && currentThreadContext()[Job] == null) {
      return project.service<NonCancellableThreadCompatibilityService>().runInCompatibilityMode {
        executeBlocking(spanName, input, valueFromCacheProvider, answerProcessor)
      }
    }
    // Ended by `supplyAsyncAndEndServiceSpanOnComplete` when the future completes, or explicitly
    // in the catch blocks, where no future exists.
    val executeWithCacheSpan = serviceTraceSpanBuilder("$spanName ${input.command}").startSpan()
    lockCacheCancellable(input)
    try {
      // A cache hit completes immediately without contacting the service; the lock is released
      // first.
      val resultFromCache = valueFromCacheProvider?.get()
      if (resultFromCache != null) {
        unlockCache(input)
        return CompletableFuture.completedFuture(resultFromCache)
      }

      val objectToSend = withServiceTraceSpan("updateCacheAndGetServiceObject") { updateCacheAndGetServiceObject(input) }
      if (objectToSend == null) {
        unlockCache(input)
        debug { "Execute blocking - nothing to send for ${input.debugString}" }
        return null
      }
      // Once the task has started, `await` owns the unlock, so the completion hook unlocks only
      // for a task that never ran, avoiding a second unlock.
      val startedJob = AtomicReference(false)
      val future = supplyAsyncAndEndServiceSpanOnComplete(executeWithCacheSpan, {
        try {
          val startTime = System.currentTimeMillis()
          startedJob.set(true)
          val answer = withServiceTraceSpan("await") {
            await(input, objectToSend)
          }
          // A null or empty answer, or an executor no longer STARTED, yields a null result without
          // calling the processor.
          val result = if (answer == null || answer.isEmpty || state != JSLanguageServiceExecutor.State.STARTED) {
            debug { "No answer received for ${input.debugString}" }
            null
          }
          else {
            debug { "Answer was received: ${input.debugString}" }
            // Runs with the thread-local flag set, so a processor that issues another blocking
            // command fails fast instead of waiting for the cache lock on this thread.
            withServiceTraceSpan("process answer") { preventCacheLock { answerProcessor.apply(objectToSend, answer) } }
          }
          debug { "Total process queue command ${input.debugString} time, millis: ${System.currentTimeMillis() - startTime}" }
          result
        }
        catch (err: Throwable) {
          // Failures inside the task are logged (except control flow) and turned into null, so the
          // future still completes normally.
          if (err !is ControlFlowException) {
            Holder.LOGGER.error(err.message, err)
          }
          null
        }
      }, myExecutorService)
      return future.whenComplete { _, _ ->
        if (!startedJob.get()) {
          unlockCache(input)
        }
      }
    }
    catch (exception: RejectedExecutionException) {
      unlockCache(input)
      executeWithCacheSpan.end()
      Holder.LOGGER.debug(exception.message, exception)
      return null
    }
    catch (t: Throwable) {
      unlockCache(input)
      executeWithCacheSpan.end()
      throw t
    }
  }

  override fun <T> execute(
    command: JSLanguageServiceCommand,
    processor: JSLanguageServiceCommandProcessor<T>,
  ): CompletableFuture<T?>? {
    // No cache provider, so every call goes to the service.
    return executeBlocking("execute", command, null, processor::process)
  }

  /**
   * Like `executeBlocking`, but the lock is held until the executor task finishes, meaning until
   * the data is sent and `serviceObjectConsumer` has run. The answer reaches `answerConsumer`
   * later through the protocol callback.
   */
  override fun executeNoBlocking(
    command: JSLanguageServiceCommand,
    answerConsumer: Consumer<in JSLanguageServiceAnswer>?,
    serviceObjectConsumer: Consumer<in JSLanguageServiceObject>?,
  ): Future<Void>? {
    if (ProgressManager.getGlobalProgressIndicator() == null && currentThreadContext()[Job] == null) {
      return project.service<NonCancellableThreadCompatibilityService>().runInCompatibilityMode {
        executeNoBlocking(command, answerConsumer, serviceObjectConsumer) as CompletableFuture<Void>
      } as CompletableFuture<Void>
    }
    val executeSpan = serviceTraceSpanBuilder("executeNoBlocking ${command.command}").startSpan()
    lockCacheCancellable(command)
    try {
      val serviceObject = withServiceTraceSpan("updateCacheAndGetServiceObject") { updateCacheAndGetServiceObject(command) }
      if (serviceObject == null) {
        debug { "Execute no-blocking - nothing to send for ${command.debugString}" }
        unlockCache(command)
        return null
      }

      val future = supplyAsyncAndEndServiceSpanOnComplete(executeSpan, {
        try {
          // When not STARTED, nothing is sent and neither consumer runs; the future completes with
          // null.
          if (state == JSLanguageServiceExecutor.State.STARTED) {
            executeNoBlockingImpl(command, answerConsumer, serviceObjectConsumer, serviceObject, executeSpan)
          }
          null
        }
        catch (e: IOException) {
          Holder.LOGGER.debug(e.message, e)
          null
        }
        catch (err: Throwable) {
          if (err !is ControlFlowException && err !is CancellationException) {
            Holder.LOGGER.error(err.message, err)
          }
          null
        }
      }, myExecutorService)
      // Unlocks after the task ends, whatever the outcome.
      return future.whenComplete { _, _ -> unlockCache(command) } as? Future<Void>
    }
    catch (exception: RejectedExecutionException) {
      unlockCache(command)
      Holder.LOGGER.debug(exception.message, exception)
      executeSpan.end()
      return null
    }
    catch (ex: Throwable) {
      unlockCache(command)
      executeSpan.end()
      throw ex
    }
  }

  /**
   * Runs on the executor thread with the cache lock held. `startAction` here is paired with
   * `endAction` in the answer callback rather than in this method.
   */
  private fun executeNoBlockingImpl(
    command: JSLanguageServiceCommand,
    consumer: Consumer<in JSLanguageServiceAnswer>?,
    afterSendData: Consumer<in JSLanguageServiceObject>?,
    serviceObject: JSLanguageServiceObject,
    executeSpan: Span,
  ): JSLanguageServiceProtocol.CancellationToken {
    val startTime = System.currentTimeMillis()
    debug { "Send data no-blocking for: ${command.debugString}" }

    startAction(command)

    // `endAction` runs first even if the executor stopped; a null message skips the consumer, and
    // `executeSpan` is ended in the callback's `finally` in every case.
    val cancellationToken = sendData(command, serviceObject) { message ->
      try {
        endAction()
        if (state != JSLanguageServiceExecutor.State.STARTED) {
          return@sendData
        }

        if (message != null) {
          message.logIfError()
          consumer?.consume(message)
          debug { "Total process queue non-blocking command ${command.debugString} time, millis: ${System.currentTimeMillis() - startTime}" }
        }
      }
      finally {
        executeSpan.end()
      }
    }
    // Runs right after sending, still holding the cache lock, so the thread-local flag guards
    // against this consumer locking the cache again.
    afterSendData?.let { afterSendDataConsumer -> withServiceTraceSpan("afterSendDataConsumer") { preventCacheLock { afterSendDataConsumer.consume(serviceObject) } } }
    return cancellationToken
  }

  override fun doDispose() {
    super.doDispose()
    // The cache data is disposed after the superclass disposal.
    Disposer.dispose(myCacheData)
  }

  override val protocol: JSLanguageServiceProtocol
    get() = super.protocol as JSLanguageServiceProtocol

  /**
   * Translates a [JSLanguageServiceCommand] into a [JSLanguageServiceObject] and updates the cache.
   */
  protected fun updateCacheAndGetServiceObject(input: JSLanguageServiceCommand): JSLanguageServiceObject? {
    // Requires `cacheSyncLock` to be held; otherwise `assertCacheLocked` throws.
    assertCacheLocked(input)
    return myCacheData.updateCacheAndGetServiceObject(input)
  }

  /**
   * Blocks the executor thread while the cache lock is held on the caller's behalf. The lock is
   * released right after `sendData`, even if it throws. Returns null when not STARTED, on failure,
   * or when no answer arrives in time.
   */
  private fun await(command: JSLanguageServiceCommand, data: JSLanguageServiceObject): JSLanguageServiceAnswer? {
    assertCacheLocked(command)
    // This early exit skips `startAction`, so the `finally` with `endAction` is not reached
    // either.
    if (state != JSLanguageServiceExecutor.State.STARTED) {
      unlockCache(command)
      return null
    }

    try {
      debug { "Start await ${command.debugString}" }
      var cancellationToken: JSLanguageServiceProtocol.CancellationToken? = null
      val ref = AtomicReference<JSLanguageServiceAnswer>()
      val latch = CountDownLatch(1)
      try {
        startAction(command)
        cancellationToken = sendData(command, data) { message ->
          if (state == JSLanguageServiceExecutor.State.STARTED) {
            message?.logIfError()
          }
          ref.set(message)
          latch.countDown()
        }
      }
      finally {
        unlockCache(command)
      }
      // Example: with a timeout of 500 and no answer, after 500 ms the command is cancelled and
      // `ref.get()` returns null unless the callback set it meanwhile.
      if (!latch.await(command.timeout.toLong(), TimeUnit.MILLISECONDS)) {
        // awaitable unlocked by timeout.
        handleCommandTimeout(command, cancellationToken)
      }
      return ref.get()
    }
    catch (ignored: InterruptedException) {
      // Clears the thread's interrupt status; the method then returns null.
      Thread.interrupted()
      Holder.LOGGER.debug(ignored.message, ignored)
    }
    catch (e: IOException) {
      Holder.LOGGER.debug(e.message, e)
    }
    catch (err: Throwable) {
      if (err !is ControlFlowException) {
        Holder.LOGGER.error(err.message, err)
      }
    }
    finally {
      endAction()
    }
    return null
  }

  private fun handleCommandTimeout(
    command: JSLanguageServiceCommand,
    cancellationToken: JSLanguageServiceProtocol.CancellationToken?,
  ) {
    // Sends a cancel to the service and logs the timeout at info level.
    withServiceTraceSpan("cancelCommand") { protocol.cancelCommand(cancellationToken) }
    infoLog("$currentThreadDebugInfo Timeout waiting answer for: ${command.debugString}")
  }

  protected fun sendData(
    command: JSLanguageServiceCommand,
    data: JSLanguageServiceObject,
    consumer: JSLanguageServiceAnswerConsumer?,
  ): JSLanguageServiceProtocol.CancellationToken {
    // Checks that service requests are allowed and that the cache lock is held before handing the
    // command to the protocol; `consumer` receives the answer.
    JSLanguageServiceUtil.assertServiceRequestAllowed()
    assertCacheLocked(command)

    return protocol.sendCommand(command, data, consumer)
  }

  private fun <T> preventCacheLock(task: () -> T): T {
    // Always reset to false in `finally`, even if the task throws.
    preventCacheLock.set(true)
    try {
      return task()
    }
    finally {
      preventCacheLock.set(false)
    }
  }

  /**
   * Blocks the calling thread until the lock is acquired, while remaining cancellable. `wasLocked`
   * shows whether a failure came after acquisition, in which case the lock is released before
   * rethrowing.
   */
  private fun lockCacheCancellable(command: JSLanguageServiceCommand) {
    trace { "Trying to lock cache from blocking context for ${command.debugString}" }
    if (preventCacheLock.get() == true) {
      val e = IllegalStateException("Cannot lock cache in a callback or processor on executor thread. It can lead to a deadlock.")
      Holder.LOGGER.error(e.message, e)
      throw e
    }

    val wasLocked = AtomicReference<Boolean>(false)
    try {
      withServiceTraceSpan("wait for cache lock") {
        runBlockingCancellable {
          cacheSyncLock.lock()
          wasLocked.set(true)
        }
      }
      trace { "Cache locked from blocking context for ${command.debugString}" }
    }
    catch (e: Throwable) {
      if (wasLocked.get() == true) {
        cacheSyncLock.unlock()
        debug(e) { "Releasing lock after exception from blocking context for ${command.debugString}" }
      }
      throw e
    }
  }

  private fun unlockCache(command: JSLanguageServiceCommand) {
    // Unlocking an already unlocked lock is only logged, through the class's `error` helper, and
    // does not throw.
    if (!cacheSyncLock.isLocked) {
      error("Cache already unlocked from blocking context during ${command.debugString}")
    }
    else {
      try {
        trace { "Trying to unlock cache from blocking context after ${command.debugString}" }
        cacheSyncLock.unlock()
        trace { "Cache unlocked from blocking context after ${command.debugString}" }
      }
      catch (e: Exception) {
        error("Failed to unlock cache from blocking context during ${command.debugString}", e)
        throw e
      }
    }
  }

  private fun assertCacheLocked(input: JSLanguageServiceCommand) {
    if (!cacheSyncLock.isLocked) {
      // `kotlin.error` throws `IllegalStateException`, unlike the class's `error` helper, which
      // only logs.
      kotlin.error("$currentThreadDebugInfo Cache is not locked for ${input.debugString}")
    }
  }

  private fun trace(message: () -> String) {
    // The message lambda is evaluated only when trace logging is enabled.
    if (Holder.LOGGER.isTraceEnabled) {
      Holder.LOGGER.trace("$currentThreadDebugInfo ${message()}")
    }
  }

  private fun debug(e: Throwable? = null, message: () -> String) {
    // The message lambda is evaluated only when debug logging is enabled; `e` may be null.
    if (Holder.LOGGER.isDebugEnabled) {
      Holder.LOGGER.debug("$currentThreadDebugInfo ${message()}", e)
    }
  }

  private fun error(message: String, e: Throwable? = null) {
    // Logs at error level with thread info but does not throw, so callers that must abort rethrow
    // themselves.
    Holder.LOGGER.error("$currentThreadDebugInfo $message", e)
  }
}
