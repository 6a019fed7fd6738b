/*
 * Manages one language service queue per instance: the queue is created lazily on first request
 * and cached in a volatile field. Both the blocking process property and the suspending getProcess
 * return the cached queue without locking, and take myProcessInit only while it is null. Inside
 * the lock they check again, so concurrent callers build at most one queue. The first creation
 * starts a loop that checks the queue every ten seconds and counts failed checks. Termination,
 * restart and dispose clear the cached queue and dispose it off the calling thread, except in unit
 * tests.
 */
package com.intellij.lang.javascript.service

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.lang.javascript.linter.LinterLanguageServiceClient
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.ThreeState
import io.opentelemetry.api.trace.Span
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly

abstract class JSLanguageServiceBase(@JvmField public val myProject: Project) : Disposable, LinterLanguageServiceClient {
  companion object {
    val ALIVE_CHECK_TIMEOUT = TimeUnit.SECONDS.toMillis(10)
    const val ALIVE_CHECK_COUNT_LIMIT = 5
  }

  protected val myFailCount = AtomicLong()
  /**
   * Strips a trailing Service and then a trailing Language, ignoring case; for example
   * FooLanguageService becomes FooLanguage and then Foo.
   */
  protected val debugName: String = StringUtil.trimEnd(StringUtil.trimEnd(javaClass.simpleName, "Service", true), "Language", true)

  protected val cs: CoroutineScope
  init {
    val jsLanguageServiceService = myProject.service<JSLanguageServiceService>()
    // A supervisor child of the project-level scope, so one failing coroutine does not cancel the
    // others, and cancelling it in dispose leaves the parent running.
    cs = jsLanguageServiceService.cs.childScope("Scope for $debugName", supervisor = true)
  }

  protected val myLifecycleSpan: Span? = createServerLifecycleSpanIfNeeded(javaClass, "Language Service Lifecycle")

  val project: Project
    get() = myProject

  val defaultReporter: JSLanguageServiceInfoReporter
    get() = myDefaultReporter

  val processIfCreated: JSLanguageServiceQueue?
    get() = myProcess

  @TestOnly
  fun setDefaultReporter(defaultReporter: JSLanguageServiceInfoReporter) {
    myDefaultReporter = defaultReporter
  }

  protected open fun initializeOnce() {
    JSLanguageServiceQueue.Holder.LOGGER.debug("Run initialize once")
    JSLanguageServiceUsagesCollector.triggerServiceFirstStart(myProject, javaClass)
    cs.launch {
      // The first check runs at once, while creation is still under way and myProcess is usually
      // null, so that pass returns without work.
      while (true) {
        if (!isActive || project.isDisposed) break
        checkAlive()
        delay(ALIVE_CHECK_TIMEOUT)
      }
    }
  }

  protected open suspend fun createLanguageServiceQueue(): JSLanguageServiceQueue? {
    return createLanguageServiceQueueBlocking()
  }

  protected open fun createLanguageServiceQueueBlocking(): JSLanguageServiceQueue? {
    throw IllegalStateException("Implement createLanguageServiceQueue or createLanguageServiceQueueSuspending")
  }

  @Volatile
  var canStartProcessState: ThreeState = ThreeState.UNSURE

  private suspend fun checkAlive() {
    JSLanguageServiceQueue.Holder.LOGGER.trace("Check alive is called")
    val process = myProcess
    if (process == null) {
      return
    }

    // The lock keeps the check from overlapping creation or termination; myProcess is read again
    // because it may have been cleared after the unlocked read.
    myProcessInit.withLock {
      val process = myProcess ?: return
      if (!checkServiceQueueAlive(process)) {
        // Launched rather than awaited, so the check does not wait for it while holding the lock.
        cs.launch(Dispatchers.EDT) {
          onProcessDead(this@JSLanguageServiceBase)
        }
      }
    }
  }

  /**
   * Only an invalid queue counts as a failure. A STARTED queue resets the count to zero, and a
   * valid queue in any other state leaves the count unchanged but still reports alive.
   */
  protected open suspend fun checkServiceQueueAlive(serviceQueue: JSLanguageServiceQueue): Boolean {
    JSLanguageServiceQueue.Holder.LOGGER.trace("Check alive process queue ${serviceQueue.hashCode()}")
    val state = serviceQueue.state
    if (!serviceQueue.isValid) {
      myFailCount.incrementAndGet()
      return false
    }
    else if (state === JSLanguageServiceExecutor.State.STARTED) {
      myFailCount.set(0)
    }
    return true
  }

  /**
   * Blocking variant for non-suspending callers, waiting on the same mutex through
   * runBlockingMaybeCancellable.
   */
  protected open val process: JSLanguageServiceQueue?
    get() {
      val myProcess = myProcess
      if (myProcess != null) {
        return myProcess
      }

      return withServiceTraceSpan("getProcess") {
        runBlockingMaybeCancellable {
          myProcessInit.withLock {
            this@JSLanguageServiceBase.myProcess ?: computeProcessUnderLocks().also { this@JSLanguageServiceBase.myProcess = it }
          }
        }
      }
    }

  suspend fun getProcess(): JSLanguageServiceQueue? {
    val myProcess = myProcess
    if (myProcess != null) {
      return myProcess
    }
    // The creation job belongs to cs rather than to this block, so on timeout the caller gets
    // TimeoutCancellationException. The job keeps running, and a later call can find its result in
    // myProcess.
    return withTimeout(JSLanguageServiceUtil.getTimeout()) {
      val deferred = cs.async(Dispatchers.IO) {
        myProcessInit.withLock {
          this@JSLanguageServiceBase.myProcess ?: computeProcessUnderLocks().also { this@JSLanguageServiceBase.myProcess = it }
        }
      }
      deferred.await()
    }
  }

  // accessed under myProcessInit lock
  private suspend fun computeProcessUnderLocks(): JSLanguageServiceQueue? {
    JSLanguageServiceQueue.Holder.LOGGER.debug("Run compute process under locks")
    if (myProject.isDisposed) {
      JSLanguageServiceQueue.Holder.LOGGER.debug("Project is disposed - stopping language service queue creation")
      return null
    }
    // Runs initializeOnce only on the first creation, not again after a restart or termination
    // clears the queue.
    if (initializeOnceCalled.compareAndSet(false, true)) {
      initializeOnce()
    }
    // Makes the lifecycle span current while the queue is built; with no span, use receives null
    // and just runs the block.
    return myLifecycleSpan?.makeCurrent().use {
      createLanguageServiceQueue()
    }
  }

  @Deprecated("API is not supported anymore")
  @JvmField
  protected var myProcessConnector: JSLanguageServiceQueue.ProcessConnector? = null

  @Volatile
  @JvmField
  protected var myDefaultReporter: JSLanguageServiceInfoReporter = createDefaultReporter()

  @Volatile
  internal var myProcess: JSLanguageServiceQueue? = null
  /**
   * Guards every read-then-write of myProcess. Mutex is not reentrant, so code holding it must not
   * call getProcess or the process property.
   */
  internal val myProcessInit = Mutex()

  protected val initializeOnceCalled: AtomicBoolean = AtomicBoolean(false)

  /**
   * Counters reset at once on the caller's thread, while termination waits for the mutex in an EDT
   * coroutine.
   */
  protected open fun restart() {
    resetState()
    cs.launch(Dispatchers.EDT) {
      myProcessInit.withLock {
        terminateStartedProcessUnderLock()
      }
    }
  }

  internal suspend fun checkAliveDisposeByAliveChecker() {
    JSLanguageServiceQueue.Holder.LOGGER.debug("Dispose by alive checker")
    // Termination takes the same mutex as process creation, so it cannot interleave with getProcess.
    myProcessInit.withLock { terminateStartedProcessUnderLock() }
  }

  protected open suspend fun terminateStartedProcessUnderLock() {
    val process = processIfCreated
    if (process != null) {
      if (JSLanguageServiceQueue.Holder.LOGGER.isDebugEnabled) {
        val message = String.format(
          "Dispose queue %s with hashCode %s by terminateStartedProcess call.",
          this@JSLanguageServiceBase.debugName,
          process.hashCode())
        JSLanguageServiceQueue.Holder.LOGGER.debug(message, Throwable())
      }
      // Clearing the field first makes the next request build a fresh queue instead of returning
      // the one being disposed.
      myProcess = null
      canStartProcessState = ThreeState.UNSURE
      disposeProcessSyncOrAsync(process) {
        if (!myProject.isDisposed) {
          DaemonCodeAnalyzer.getInstance(myProject).restart()
        }
      }
    }
  }

  private fun disposeProcessSyncOrAsync(process: JSLanguageServiceQueue, onDisposed: Runnable?) {
    val disposeAction = Runnable {
      process.dispose()
      onDisposed?.run()
    }
    // In unit test mode, disposal and the callback run synchronously. Otherwise they run on a
    // pooled thread and this method returns before disposal ends.
    if (ApplicationManager.getApplication().isUnitTestMode) {
      disposeAction.run()
    }
    else {
      checkNotNull(ApplicationManager.getApplication().executeOnPooledThread(disposeAction))
    }
  }

  protected open fun resetState() {
    myFailCount.set(0)
    canStartProcessState = ThreeState.UNSURE
  }

  open fun checkCanUseService(): Boolean {
    // For example, with state UNSURE and a fail count of 4, the service is usable. One more
    // invalid check makes it 5, and this returns false until resetState or a STARTED check resets
    // the count.
    return canStartProcessState != ThreeState.NO && myFailCount.get() < ALIVE_CHECK_COUNT_LIMIT
  }

  fun <T> sendCommand(command: JSLanguageServiceSimpleCommand, processor: JSLanguageServiceCommandProcessor<T>): CompletableFuture<T?>? {
    // May block on first use while the queue is created; returns null when creation yields no
    // queue.
    return process?.execute(command, processor)
  }

  @Deprecated("Use sendCommand(JSLanguageServiceSimpleCommand) instead")
  @ApiStatus.Internal
  @ApiStatus.ScheduledForRemoval
  suspend fun sendCommandSuspending(command: JSLanguageServiceSimpleCommand): JSLanguageServiceQueue.CommandResult? {
    return sendCommand(command)
  }

  open suspend fun sendCommand(command: JSLanguageServiceSimpleCommand): JSLanguageServiceQueue.CommandResult? {
    return getProcess()?.execute(command)
  }


  protected open fun createDefaultReporter(): JSLanguageServiceInfoReporter {
    return JSLanguageServiceDefaultReporter(debugName)
  }

  override fun isServiceCreated(): Boolean {
    return processIfCreated != null
  }

  override fun getServiceCreationError(): String? {
    return processIfCreated?.getStartErrorMessage()
  }

  /**
   * Cancelling the scope first stops the alive loop and pending restart coroutines. The queue is
   * then disposed without the lock and without a daemon restart.
   */
  override fun dispose() {
    cs.cancel("Language service is disposed")

    val process = processIfCreated
    if (process != null) {
      disposeProcessSyncOrAsync(process, null)
    }
    myLifecycleSpan?.end()
  }
}
