/*
 * Starts an external JavaScript language service process and tracks its lifecycle state. The
 * constructor builds a coroutine scope and a one-thread pool, then waits a short time for the
 * scope to run its first coroutine. On the pool thread, the protocol connects to a process handler
 * and waits for the ready notification, which moves the state from STARTING to STARTED or
 * ERROR_OR_TIMEOUT. myInitialized completes once handler setup ends. Disposal waits on it, then
 * sets DISPOSED, cancels the scope, stops the pool, disposes the protocol and terminates the
 * process. Start errors are kept for getStartErrorMessage and passed to the reporter.
 */
package com.intellij.lang.javascript.service

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.process.ScriptRunnerUtil
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.service.JSLanguageServiceQueue.Holder.LOGGER
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceConnector
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.ObjectUtils
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.UIUtil
import io.opentelemetry.api.trace.Span
import org.jetbrains.ide.PooledThreadExecutor
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

/**
 * Base executor for one service instance. Subclasses can override state changes and disposal
 * through setState and doDispose.
 */
open class JSLanguageServiceExecutorImpl(
  @NotNull protected val project: Project,
  @NotNull open val protocol: JSLanguageServiceConnector,
  @Nullable private val myProcessConnector: JSLanguageServiceQueue.ProcessConnector?,
  @NotNull protected val myReporter: JSLanguageServiceQueue.ServiceInfoReporter,
) : JSLanguageServiceExecutor {

  /**
   * Completed in startService's finally block, after handler creation and connection, whether they
   * succeeded or not. doDispose chains its teardown onto this future, so teardown never runs while
   * myProcessHandler is still being assigned.
   */
  private val myInitialized: CompletableFuture<Void> = CompletableFuture<Void>()

  @NotNull
  protected val cacheSyncLock: Mutex = Mutex()

  /**
   * Child of the project-level scope, so it is cancelled with the project as well as in
   * shutdownPool. Work in it is limited to two parallel coroutines on Dispatchers.Default.
   */
  protected val commandCoroutineScope: CoroutineScope
  /**
   * Bounded to one thread. It runs the startup sequence, and shutdownPool interrupts it on
   * disposal.
   */
  protected val myExecutorService: ExecutorService

  /**
   * Flipped by compareAndSet in dispose, so doDispose runs at most once, even when dispose is
   * called concurrently.
   */
  private val myDisposed: AtomicBoolean = AtomicBoolean(false)
  @Volatile
  private var myStartErrorMessage: @Nls String? = null
  @Volatile
  private var currentState: JSLanguageServiceExecutor.State = JSLanguageServiceExecutor.State.STARTING

  /**
   * Null until protocol.connect returns a handler, and set back to null by the dispose
   * continuation.
   */
  private var myProcessHandler: ProcessHandler? = null
  /**
   * Captured at construction, so the startService and dispose spans become children of the span
   * that was current when the executor was created.
   */
  protected val myLifecycleSpan: Span? = Span.current()

  init {
    val coroutineScope = project.service<JSLanguageServiceExecutorCoroutineScope>().coroutineScope
    commandCoroutineScope = coroutineScope.childScope(
      name = """JS external service ${myReporter.presentableServiceName}""",
      context = Dispatchers.Default.limitedParallelism(2)
    )
    myExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor("""JS external service ${myReporter.presentableServiceName}""", 1)

    // Blocks the constructor until the command scope has shown it can run work, or until the short
    // timeout expires.
    runBlockingCancellable {
      // Created locked, so lock() below suspends until the launched coroutine unlocks it.
      val startStarted = Mutex(locked = true)
      // 0 - not started yet, 1 - started, 2 - timed out
      val started = AtomicInteger(0)

      commandCoroutineScope.launch {
        // The flag moves from 0 to 1 only if the waiter has not already given up. So unlock
        // happens at most once and never after a timeout has been recorded.
        if (started.compareAndSet(0, 1)) {
          startStarted.unlock()
        }
      }

      try {
        // wait until the command scope runs its first coroutine
        withTimeout(JSLanguageServiceUtil.getShortTimeout()) {
          startStarted.lock()
        }
      }
      catch (e: TimeoutCancellationException) {
        // Succeeds only if the coroutine has not run. In that case the state becomes
        // ERROR_OR_TIMEOUT and the timeout propagates out of the constructor. If the coroutine
        // runs just after the timeout fires but before this line, started is already 1, the swap
        // fails and construction goes on.
        if (started.compareAndSet(0, 2)) {
          setState(JSLanguageServiceExecutor.State.ERROR_OR_TIMEOUT)
          throw e
        }
        // the command scope has started in the meantime, so the timeout is ignored
      }
    }

    // Startup goes to the pool so the constructor returns without waiting for the process to come
    // up.
    myExecutorService.execute {
      runBlocking {
        startServiceWithProgress()
      }
    }
  }

  override val state: JSLanguageServiceExecutor.State
    get() = currentState

  protected open fun setState(state: JSLanguageServiceExecutor.State) {
    this.currentState = state
  }

  /**
   * Runs startService under a progress indicator. Cancellation is only logged at info level; any
   * other throwable is logged as an error and rethrown. A backgroundable indicator is always
   * disposed at the end.
   */
  internal fun startServiceWithProgress() {
    val indicator = createIndicator()
    try {
      ProgressManager.getInstance().runProcess(
        Computable {
          withServiceTraceSpan("startService", myLifecycleSpan) {
            startService()
          }
          // runProcess needs a Computable, so a null result is returned and ignored.
          null
        },
        indicator
      )
    }
    catch (e: CancellationException) {
      infoLog("starting has been cancelled")
    }
    catch (e: Throwable) {
      LOGGER.error(e)
      throw e
    }
    finally {
      if (indicator is BackgroundableProcessIndicator) {
        disposeIndicator(indicator)
      }
    }
  }

  private fun startService() {
    try {
      // Dispose may already have set DISPOSED before the pool got to this task.
      if (state == JSLanguageServiceExecutor.State.DISPOSED) {
        debugLog("StartService: already disposed")
        return
      }

      debugLog("Creating OS Handler")
      withServiceTraceSpan("createProcessHandler") {
        createProcessHandler()
      }
      // createProcessHandler has already set ERROR_OR_TIMEOUT and reported the error in this case.
      if (myProcessHandler == null) {
        return
      }
      debugLog("OS Handler created successfully")

      withServiceTraceSpan("connectProcessHandler") {
        connectProcessHandler(myProcessHandler!!)
      }
    }
    finally {
      // Runs even on the early returns above, so a pending dispose can go ahead when startup stops
      // early.
      myInitialized.complete(null)
    }

    var exception: Exception? = null
    var readyNotificationReceived: Boolean = false
    try {
      readyNotificationReceived = withServiceTraceSpan("awaitReadyNotification") {
        protocol.awaitReadyNotification(myProcessHandler!!)
      }
    }
    catch (e: InterruptedException) {
      // Restores the interrupt flag, which shutdownNow in shutdownPool may have set, and leaves
      // the state as it is.
      Thread.currentThread().interrupt()
      return
    }
    catch (e: Exception) {
      exception = e
    }

    // Dispose may have happened while waiting; returning here keeps DISPOSED from being
    // overwritten.
    if (state == JSLanguageServiceExecutor.State.DISPOSED) {
      debugLog("StartService after awaitReadyNotification. Already disposed.")
      return
    }

    // Three outcomes. An exception, or a false result meaning no ready notification, both lead to
    // ERROR_OR_TIMEOUT. A true result leads to STARTED.
    if (exception != null) {
      setState(JSLanguageServiceExecutor.State.ERROR_OR_TIMEOUT)
      val message = getPresentableExceptionMessage(exception)!!  //TODO do not show messages without user error
      reportUserError(message)
      infoLog("Exception while waiting for ready notification", exception)
    }
    else if (readyNotificationReceived) {
      setState(JSLanguageServiceExecutor.State.STARTED)
    }
    else {
      setState(JSLanguageServiceExecutor.State.ERROR_OR_TIMEOUT)

      // Prefers the protocol's own initializeError over the generic timeout message.
      reportUserError(ObjectUtils.coalesce(
        protocol.initializeError,
        JavaScriptBundle.message("javascript.language.service.start.timeout")
      ))
      infoLog("Timed out waiting for ready notification")
    }
  }

  /**
   * A visible background progress indicator is shown only when a process connector exists;
   * otherwise an empty indicator is used.
   */
  private fun createIndicator(): ProgressIndicator {
    if (myProcessConnector != null) {
      val title = JavaScriptBundle.message("javascript.starting.service", myReporter.presentableServiceName)
      return BackgroundableProcessIndicator(project, title, null, "", false)
    } else {
      return EmptyProgressIndicator()
    }
  }

  private fun connectProcessHandler(processHandler: ProcessHandler) {
    myProcessConnector?.connectToProcessHandler(processHandler)
  }

  /**
   * Assigns myProcessHandler from protocol.connect. A null handler or a thrown exception sets
   * ERROR_OR_TIMEOUT and reports a message; otherwise a listener is attached.
   */
  private fun createProcessHandler() {
    try {
      myProcessHandler = protocol.connect()
      if (myProcessHandler == null) {
        setState(JSLanguageServiceExecutor.State.ERROR_OR_TIMEOUT)

        reportUserError(
          ObjectUtils.coalesce(
            protocol.initializeError,
            JavaScriptBundle.message("javascript.language.service.start.timeout")
          )
        )
        infoLog("Error creating process handler")
        return
      }
      @NotNull val processHandler: ProcessHandler = myProcessHandler!!
      // The listener logs stderr at debug level and stdout at trace level, and turns process
      // termination into a state change.
      processHandler.addProcessListener(object : ProcessAdapter() {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          if (outputType == ProcessOutputTypes.STDERR) {
            if (LOGGER.isDebugEnabled) {
              LOGGER.debug("Stderr output: " + StringUtil.escapeLineBreak(event.text))
            }
          }
          else if (outputType == ProcessOutputTypes.STDOUT) {
            if (LOGGER.isTraceEnabled) {
              LOGGER.trace("Stdout output: " + StringUtil.escapeLineBreak(event.text))
            }
            // The response-size statistics are only recorded in unit test mode.
            if (ApplicationManager.getApplication().isUnitTestMode) {
              ApplicationManager.getApplication().getService(JSLanguageServiceStatisticsCollector::class.java).responseReceived(event.text.length)
            }
          }
        }

        override fun processTerminated(event: ProcessEvent) {
          this@JSLanguageServiceExecutorImpl.processTerminated()

          if (LOGGER.isTraceEnabled) {
            LOGGER.trace("Process [" + event.processHandler + "] was killed " + event.text)
          }
        }
      })
    }
    catch (e: Exception) {
      setState(JSLanguageServiceExecutor.State.ERROR_OR_TIMEOUT)
      //can't be initialized
      val message = getPresentableExceptionMessage(e)!!  //TODO do not show messages without user error
      reportUserError(message)
      LOGGER.info("Error while creating OS Handler: " + e.message, e)
    }
  }

  /**
   * Only STARTED or STARTING move to ERROR_OR_TIMEOUT. A process killed during disposal therefore
   * leaves DISPOSED unchanged.
   */
  protected fun processTerminated() {
    if (state == JSLanguageServiceExecutor.State.STARTED || state == JSLanguageServiceExecutor.State.STARTING) {
      setState(JSLanguageServiceExecutor.State.ERROR_OR_TIMEOUT)
    }
  }

  /**
   * Null messages are ignored. Otherwise the message is stored as a fallback for
   * getStartErrorMessage and passed to the reporter.
   */
  private fun reportUserError(message: @Nls String?) {
    if (message != null) {
      myStartErrorMessage = message
      myReporter.startingError(message)
    }
  }

  override fun dispose() {
    if (myDisposed.compareAndSet(false, true)) {
      doDispose()
    }
    else {
      debugLog("Dispose. already disposed")
    }
  }

  /**
   * The stack trace is logged only at debug level, to show who asked for disposal.
   */
  protected open fun doDispose() {
    if (LOGGER.isDebugEnabled) {
      LOGGER.debug(String.format("Disposing service %s with hashCode %s", myReporter.presentableServiceName, hashCode()), Throwable())
    }
    val disposeSpan: Span = serviceTraceSpanBuilder(javaClass, "dispose", myLifecycleSpan).startSpan()

    // Runs on a pooled thread once myInitialized completes, so the process handler is never torn
    // down while startup is still assigning it.
    val future = myInitialized.thenRunAsync({
                                              disposeSpan.makeCurrent().use {
                                                setState(JSLanguageServiceExecutor.State.DISPOSED)
                                                try {
                                                  withServiceTraceSpan("shutdownPool") {
                                                    shutdownPool(myExecutorService)
                                                  }
                                                }
                                                finally {
                                                  // Termination waits up to 10000 ms. The connector is
                                                  // disconnected only when a handler existed.
                                                  if (myProcessHandler != null) {
                                                    if (!myProcessHandler!!.isProcessTerminated) {
                                                      withServiceTraceSpan("terminateProcessHandler") {
                                                        ScriptRunnerUtil.terminateProcessHandler(myProcessHandler!!, 10000, null)
                                                      }
                                                    }
                                                    myProcessHandler = null
                                                    myProcessConnector?.let {
                                                      withServiceTraceSpan("disconnectFromProcessHandler") {
                                                        it.disconnectFromProcessHandler(false)
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }, PooledThreadExecutor.INSTANCE)
    val disposeFuture = future.whenComplete { _, _ ->
      disposeSpan.end()
    }
    // In unit tests this waits up to 11 seconds, one second more than the termination wait. It
    // does not wait while the state is STARTING, because myInitialized may not have completed yet.
    if (ApplicationManager.getApplication().isUnitTestMode && state != JSLanguageServiceExecutor.State.STARTING) {
      try {
        disposeFuture.get(11, TimeUnit.SECONDS)
      }
      catch (e: InterruptedException) {
        throw RuntimeException("Failed to completely dispose service", e)
      }
      catch (e: ExecutionException) {
        throw RuntimeException("Failed to completely dispose service", e)
      }
      catch (e: TimeoutException) {
        throw RuntimeException("Failed to completely dispose service", e)
      }
    }
  }

  /**
   * Steps in order: cancel the command scope, interrupt the pool threads, wait up to 1000 ms for
   * them to stop, and then dispose the protocol if it is Disposable.
   */
  protected fun shutdownPool(pool: ExecutorService) {
    val timeoutMillis = 1000
    try {
      commandCoroutineScope.cancel(CancellationException("Service shutdown"))
    }
    catch (e: IllegalStateException) {
      // the scope has no job to cancel
    }
    // Interrupting the startup thread makes awaitReadyNotification end with InterruptedException,
    // which startService handles by returning.
    pool.shutdownNow()
    try {
      try {
        if (!pool.awaitTermination(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)) {
          LOGGER.warn(String.format("%s: Pool did not terminate in %s milliseconds", myReporter.presentableServiceName, timeoutMillis))
        }
        else {
          debugLog("Pool terminated")
        }
      }
      catch (ie: InterruptedException) {
        // If this wait is itself interrupted, the pool is interrupted again and the flag is
        // restored.
        pool.shutdownNow()
        Thread.currentThread().interrupt()
      }
    }
    finally {
      (protocol as? Disposable)?.let {
        try {
          it.dispose()
        }
        catch (e: Exception) {
          LOGGER.error("Failed to dispose language service protocol", e)
        }
      }
    }
  }

  protected fun startAction(command: JSLanguageServiceCommand) {
    startAction(command.getPresentableText(project))
  }

  /**
   * Null or empty text leaves the reporter's current process text as it is.
   */
  protected fun startAction(text: String?) {
    if (StringUtil.isEmpty(text)) {
      return
    }
    myReporter.setProcess(text)
  }

  /**
   * The text is cleared only when STARTED, so in any other state the last action text stays
   * visible.
   */
  protected fun endAction() {
    if (state == JSLanguageServiceExecutor.State.STARTED) {
      myReporter.setProcess(null)
    }
  }

  /**
   * Cancels the indicator and then disposes it on the UI thread. This is skipped if the project is
   * already disposed, and failures are only logged at debug level.
   */
  private fun disposeIndicator(indicator: BackgroundableProcessIndicator) {
    try {
      if (!indicator.isCanceled) {
        indicator.cancel()
      }
      UIUtil.invokeLaterIfNeeded {
        if (project.isDisposed) {
          return@invokeLaterIfNeeded
        }

        Disposer.dispose(indicator)
      }
    }
    catch (e: Exception) {
      LOGGER.debug(e.message, e)
    }
  }

  protected val isStarted: Boolean
    get() = state == JSLanguageServiceExecutor.State.STARTED

  /**
   * STARTING counts as valid; only DISPOSED and ERROR_OR_TIMEOUT do not.
   */
  override val isValid: Boolean
    get() {
      val state: JSLanguageServiceExecutor.State? = this.state
      return !(state == JSLanguageServiceExecutor.State.DISPOSED ||
               state == JSLanguageServiceExecutor.State.ERROR_OR_TIMEOUT)
    }

  override fun getStartErrorMessage(): @Nls String? {
    // The protocol's own initializeError is preferred over the message kept by reportUserError.
    var initializeError: @Nls String? = protocol.initializeError
    if (initializeError == null) {
      initializeError = myStartErrorMessage
    }
    return initializeError
  }

  protected fun infoLog(@NotNull message: String, @Nullable exception: Throwable? = null) {
    LOGGER.info("""${myReporter.presentableServiceName}: $message""", exception)
  }

  protected fun debugLog(@NotNull message: String) {
    LOGGER.debug("""${myReporter.presentableServiceName}: $message""")
  }

  /**
   * A project-level service, so the platform supplies a coroutine scope that ends with the
   * project.
   */
  @Service(Service.Level.PROJECT)
  private class JSLanguageServiceExecutorCoroutineScope(
    @NotNull val coroutineScope: CoroutineScope,
  )

  companion object {
    /**
     * Prefers the localized message and falls back to the plain message. The result is null when
     * both are null.
     */
    private fun getPresentableExceptionMessage(e: Throwable): String? {
      //noinspection DialogTitleCapitalization
      return if (e.localizedMessage != null) {
        e.localizedMessage
      }
      else {
        e.message
      }
    }
  }
}
