/*
 * Starts a Node.js language-service process through NodeTargetRun and exchanges one JSON message
 * per line with it over stdin and stdout. connect builds and starts the process;
 * awaitReadyNotification then waits for the "<session id> ready" line, sends the initial state,
 * waits for a JSON answer carrying success, and only then attaches the listeners that route
 * answers. sendCommand takes a sequence number from mySeq, stores the callback in myCallbacks
 * under it and writes the request; processAnswer removes that callback by the answer's seq and
 * calls it, while cancelCommand and dispose remove callbacks and pass null. writeln drops data
 * until awaitReadyNotification sets the process input, so commands only reach the service after
 * that call.
 */
package com.intellij.lang.javascript.service.protocol

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.ide.impl.isTrusted
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceQueue.Holder.LOGGER
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.JS_LANG_SERVICE_TRACER
import com.intellij.lang.javascript.service.getCurrentThreadDebugInfo
import com.intellij.lang.javascript.service.getDebugString
import com.intellij.lang.javascript.service.isNodeServicesProfilerEnabled
import com.intellij.lang.javascript.service.MessageStreamLogger
import com.intellij.lang.javascript.service.MessageStreamLoggerService
import com.intellij.lang.javascript.service.serviceTraceSpanBuilder
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ThrowableRunnable
import com.intellij.util.application
import com.intellij.util.io.BaseDataReader
import com.intellij.util.io.BaseOutputReader

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanBuilder
import io.opentelemetry.context.Context

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.nio.CharBuffer
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import org.jetbrains.concurrency.asCompletableFuture

abstract class JSLanguageServiceNodeStdProtocolBase : JSLanguageServiceProtocol {
  @JvmField
  protected val myProject: Project
  @JvmField
  val myServiceName: String?

  private val myInitialStateConsumer: Consumer<JsonObject>

  /**
   * Source of request ids, starting at 0; the same id keys myCallbacks and myCommandTelemetryInfo
   * and is echoed back as the answer's seq.
   */
  private val mySeq = AtomicInteger()

  /**
   * Set in awaitReadyNotification and cleared in dispose; while it is null writeln returns
   * silently, so writes before startup or after dispose are dropped.
   */
  private var myProcessInput: OutputStream? = null
  /**
   * Assigned by connect; until then the path conversion methods return null.
   */
  private var targetRun: NodeTargetRun? = null

  @JvmField
  @Volatile
  protected var myRemoteHelper: JSLanguageServiceRemoteHelper? = null
  /**
   * Starts as the shared instance and is replaced in createTargetRun by one built for the run, so
   * requests and the initial state serialize with the run-specific Gson.
   */
  var gson: Gson = JSLanguageServiceQueue.SharedGson.GSON
    private set

  /**
   * Written from interpreterOrFail and from the startup checkers that run in process listener
   * callbacks, and read through getInitializeError.
   */
  @Volatile
  private var myInitializeError: String? = null
  private val messageLogger: MessageStreamLogger?

  @JvmField
  protected val mySessionId: Long = System.currentTimeMillis()

  override fun getInitializeError(): String? {
    return myInitializeError
  }

  /**
   * Pending answer callbacks keyed by sequence number; answers, cancellation and dispose all
   * remove an entry before calling it.
   */
  @JvmField
  protected val myCallbacks: ConcurrentMap<Int, JSLanguageServiceAnswerConsumer> = ConcurrentHashMap()

  /**
   * Adapts the IntelliJ Consumer to a java Consumer; with a null service name no message stream
   * logger is connected.
   */
  constructor(project: Project, readyConsumer: com.intellij.util.Consumer<*>) : this(null, project, Consumer<Any> { o ->
    (readyConsumer as com.intellij.util.Consumer<Any>).consume(o)
  })

  /**
   * The ready consumer receives the JSON object of a successful initialization answer; the message
   * logger exists only when the registry flag is on and the service name is non-null.
   */
  @Suppress("UNCHECKED_CAST")
  constructor(myServiceName: String?, myProject: Project, readyConsumer: Consumer<*>) {
    myInitialStateConsumer = readyConsumer as Consumer<JsonObject>
    this.myProject = myProject
    this.myServiceName = myServiceName
    messageLogger = if (Registry.`is`("js.language.service.log.messages") && myServiceName != null)
      application.service<MessageStreamLoggerService>().connect(
        myServiceName)
    else null
  }

  /**
   * Called for each output chunk while the wait is open; to end the wait it must count the latch
   * down, setting result to true only on success.
   */
  protected fun interface ReadyChecker {
    fun check(event: ProcessEvent, outputType: Key<*>, result: Ref<Boolean>, countDownLatch: CountDownLatch)
  }

  /**
   * The listener is added before the action runs so no output produced by the action is missed,
   * and removed after the wait; the result is false on timeout, on process termination or when the
   * checker records an error.
   */
  protected fun waitingReadyNotification(processHandler: ProcessHandler, action: ThrowableRunnable<Exception>, checker: ReadyChecker): Boolean {
    val countDownLatch = CountDownLatch(1)
    val result = Ref(false)
    val listener: ProcessAdapter = object : ProcessAdapter() {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        // Once the latch is released, further output is not passed to the checker.
        if (countDownLatch.count > 0) checker.check(event, outputType, result, countDownLatch)
      }

      // A process that exits before it is ready releases the waiter at once, with the result unset.
      override fun processTerminated(event: ProcessEvent) {
        countDownLatch.countDown()
      }
    }
    processHandler.addProcessListener(listener)
    action.run()
    LOGGER.debug("Start waiting for ready start")
    if (JSLanguageServiceUtil.TIMEOUT_DISABLED) {
      countDownLatch.await()
    }
    else {
      // A timeout is not reported separately: the result simply stays false unless the checker
      // already set it.
      countDownLatch.await(100, TimeUnit.SECONDS)
    }
    LOGGER.debug("End waiting for process starting. Result " + result.get())
    processHandler.removeProcessListener(listener)
    return result.get()
  }

  @Throws(ExecutionException::class)
  private fun createTargetRun(): NodeTargetRun {
    // Records an initialization error and throws when no interpreter is configured.
    val interpreter = interpreterOrFail

    val runner = NodeTargetRun(interpreter, myProject, null,
                               NodeTargetRunOptions.of(false, getNodeCommandLineConfiguratorOptions(myProject)) {
                                 // Blocking reads without incomplete lines mean listeners get only
                                 // whole lines, which the brace checks in processText and the
                                 // startup checkers rely on.
                                 it.processReaderOptions = PROCESS_READER_OPTIONS
                               })

    gson = JSLanguageServiceUtil.createGson(runner)

    prepareTargetRun(runner)
    return runner
  }

  /**
   * Parameter order matters: additional Node arguments come first, then the optional --prof, then
   * the script path, then the session id and debug name, which follow the script and so go to it
   * rather than to Node.
   */
  protected open fun prepareTargetRun(targetRun: NodeTargetRun) {
    val commandLineBuilder: TargetedCommandLineBuilder = targetRun.commandLineBuilder
    addNodeProcessAdditionalArguments(targetRun)
    val startPoint = File(entryPointFolder, entryPointFile)
    if (!startPoint.exists()) {
      throw RuntimeException("Cannot find resource start point: " + startPoint.absolutePath)
    }
    // Throws if workingDirectory is null, which by default happens when the project has no base
    // path.
    commandLineBuilder.setWorkingDirectory(targetRun.path(workingDirectory!!))
    if (isNodeServicesProfilerEnabled(myProject)) {
      commandLineBuilder.addParameter("--prof")
    }
    commandLineBuilder.addParameter(targetRun.path(startPoint.absolutePath))
    commandLineBuilder.addParameter(getSessionIdParam())
    if (myServiceName != null) {
      commandLineBuilder.addParameter("-debug-name=" + myServiceName)
    }
  }

  protected open fun getNodeCommandLineConfiguratorOptions(project: Project): NodeCommandLineConfigurator.Options {
    return NodeCommandLineConfigurator.emptyOptions(myProject)
  }

  protected open val workingDirectory: String?
    get() = myProject.basePath

  protected open val interpreter: NodeJsInterpreter?
    get() = NodeJsInterpreterManager.getInstance(myProject).getInterpreter()

  protected val interpreterOrFail: NodeJsInterpreter
    get() {
      val interpreter = interpreter
      if (interpreter == null) {
        myInitializeError = JavaScriptBundle.message("javascript.service.node.error")
        throw RuntimeException(getInitializeError())
      }
      return interpreter
    }

  /**
   * Debug options come from a system property named after the service and are only added when a
   * service name is set.
   */
  protected open fun addNodeProcessAdditionalArguments(targetRun: NodeTargetRun) {
    if (myServiceName != null) {
      val value = System.getProperty("idea.javascript.language.service.debug.options." + myServiceName)
      JSLanguageServiceUtil.addNodeProcessArguments(targetRun.getCommandLineBuilder(), myServiceName, value)
    }
  }

  protected fun getSessionIdParam(): String {
    return "-id=" + mySessionId
  }

  protected val entryPointFolder: File
    get() = JSLanguageServiceUtil.getPluginStarterDirectory()

  /**
   * Identifies a single request by the sequence number sendCommand assigned to it.
   */
  @JvmRecord
  data class CommandIdCancellationToken(
    val id: Int,
  ) : JSLanguageServiceProtocol.CancellationToken

  /**
   * Cancels each contained token in turn, recursively.
   */
  @JvmRecord
  data class CompoundCancellationToken(
    val tokens: List<JSLanguageServiceProtocol.CancellationToken>,
  ) : JSLanguageServiceProtocol.CancellationToken

  /**
   * Cancelling only drops the callback locally and hands it null; the process is not told, and a
   * later answer with that seq finds no callback and is only logged. Unknown token types throw.
   */
  override fun cancelCommand(cancellationToken: JSLanguageServiceProtocol.CancellationToken?) {
    when (cancellationToken) {
      is CompoundCancellationToken -> cancellationToken.tokens.forEach { cancelCommand(it) }
      is CommandIdCancellationToken -> {
        val consumer = myCallbacks.remove(cancellationToken.id)
        consumer?.consume(null)
      }
      null -> {}
      else -> {
        throw IllegalStateException(cancellationToken.javaClass.toString())
      }
    }
  }

  /**
   * For session id 42 and "ready" this yields "42 ready", the exact line checkReadyCommand waits
   * for.
   */
  protected fun toSystemCommand(command: String): String {
    return "$mySessionId $command"
  }

  override fun connect(): ProcessHandler {

    // Fails with IllegalStateException for an untrusted project before anything is started.
    check(myProject.isTrusted()) { "Project is not trusted" }

    targetRun = createTargetRun()

    // Output notification is not started here; awaitReadyNotification calls startNotify after
    // attaching its listener.
    val commandLine = targetRun!!.startProcessEx()
    val processHandler = commandLine.processHandler

    if (LOGGER.isDebugEnabled) {
      LOGGER.debug("Command line: " + commandLine.commandLinePresentation)
    }

    LOGGER.debug("Language service was started. Start initialization of the plugin")

    return processHandler
  }

  override fun awaitReadyNotification(processHandler: ProcessHandler): Boolean {

    // Captured before the waits so sendInitialState, run as the second phase action, can write.
    myProcessInput = processHandler.processInput
    try {
      // First phase: startNotify begins reading output and checkReadyCommand waits for the ready
      // or error line.
      if (!waitingReadyNotification(processHandler, ThrowableRunnable<Exception> { processHandler.startNotify() }, this::checkReadyCommand)) {
        processHandler.destroyProcess()
        return false
      }
      // Second phase: the initial state is written and the answer must be a single-line JSON
      // object with a boolean success.
      if (!waitingReadyNotification(processHandler, { sendInitialState() }, ReadyChecker { event, outputType, result, countDownLatch ->
          if (outputType === ProcessOutputTypes.STDOUT && !StringUtil.isEmpty(event.text)) {
            val text = StringUtil.trim(event.text)!!
            if (text.startsWith("{") && text.endsWith("}")) {
              val answer: JsonElement = JsonParser.parseString(text)
              val answerAsJsonObject = answer.asJsonObject
              try {
                // A missing success field, or a failure answer without an error field, throws a
                // NullPointerException here, which the catch turns into the cannot-parse error.
                val success = answerAsJsonObject.getAsJsonPrimitive("success")
                val error = answerAsJsonObject.getAsJsonPrimitive("error")
                if (success.asBoolean) {
                  result.set(true)
                  countDownLatch.countDown()
                  // Response handlers are attached before the ready consumer runs, so answers to
                  // commands it sends are dispatched.
                  registerResponseHandlers(processHandler)

                  myInitialStateConsumer.accept(answerAsJsonObject)
                }
                else {
                  var errorText = error.asString
                  if (errorText == null) errorText = ""
                  val stack = answerAsJsonObject.getAsJsonPrimitive("stack")
                  // For error "boom" and no stack the recorded text is "boom" followed by a
                  // newline.
                  errorText += ("\n" + (if (stack == null) "" else stack.asString))
                  LOGGER.debug("""${javaClass.name} Error initializing $errorText""")
                  myInitializeError = errorText
                  countDownLatch.countDown()
                }
              }
              catch (e: Exception) {
                LOGGER.debug("${javaClass.name} Error initializing ${e.message}\nCannot parse $text")

                myInitializeError = JavaScriptBundle.message("cannot.parse.service.initialization.answer.0", text)
                countDownLatch.countDown()
              }
            }
            else {
              // Non-JSON stdout lines are logged and skipped; the wait continues.
              LOGGER.warn("""${javaClass.name} Expected json answer: ${event.text}""")
            }
          }
        })) {
        processHandler.destroyProcess()
        return false
      }
      return true
    }
    catch (t: Throwable) {
      // Any failure during startup kills the process before rethrowing.
      processHandler.destroyProcess()
      throw t
    }
  }

  /**
   * The logging listener is attached only when a message logger exists; the second listener feeds
   * every non-empty stdout line to processText.
   */
  private fun registerResponseHandlers(processHandler: ProcessHandler) {
    val logger = messageLogger
    if (logger != null) {
      processHandler.addProcessListener(object : ProcessAdapter() {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          val text = trimToCharSequence(event.text)
          if (outputType === ProcessOutputTypes.STDOUT && text.length > 1 && text[0] == '{' && text[text.length - 1] == '}') {
            logger.logInbound(text)
          }
          else if (outputType === ProcessOutputTypes.STDERR && text.isNotEmpty()) {
            logger.logError(text)
          }
        }
      })
    }

    processHandler.addProcessListener(object : ProcessAdapter() {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (outputType === ProcessOutputTypes.STDOUT) {
          val text = event.text
          if (!StringUtil.isEmpty(text)) {
            processText(trimToCharSequence(text!!))
          }
        }
      }
    })
  }

  private fun processText(text: CharSequence) {
    // Lines that are not brace-delimited objects are ignored without logging.
    if (text.length < 2 || text[0] != '{' || text[text.length - 1] != '}') {
      return
    }

    val answer = try {
      JSLanguageServiceAnswer(text)
    }
    catch (e: Exception) {
      // A malformed answer is logged as an error and dropped, so its callback stays pending until
      // cancel or dispose.
      LOGGER.error("Cannot parse answer for protocol: ${javaClass.name}, text:\n${truncateText(text)}", e)
      return
    }

    processAnswer(answer, text)
  }

  /**
   * Answers without a seq, or whose callback was already removed, are only logged at debug level.
   */
  protected open fun processAnswer(answer: JSLanguageServiceAnswer, text: CharSequence) {
    val seq = answer.seq
    if (seq != null) {
      val consumer = myCallbacks.remove(seq)
      if (consumer != null) {
        if (LOGGER.isDebugEnabled) {
          LOGGER.debug(javaClass.getSimpleName() + " Pass request " + seq + " to consumer")
        }
        consumer.consume(answer)
      }
      else if (LOGGER.isDebugEnabled) {
        LOGGER.debug(javaClass.getSimpleName() + " No callback for seq: " + text)
      }
    }
    else {
      if (LOGGER.isDebugEnabled) {
        LOGGER.debug(javaClass.getSimpleName() + " No sequence number, skip request: " + text)
      }
    }
  }

  private fun sendInitialState() {
    val initialState: JSLanguageServiceInitialState =
      if (needReadActionToCreateState()) ReadAction.compute<JSLanguageServiceInitialState, RuntimeException> { this.createState() }
      else createState()
    val state = gson.toJson(initialState)
    LOGGER.debug("""${javaClass.name} Send state to service: $state""")

    writeln(state)
  }

  protected open fun needReadActionToCreateState(): Boolean {
    return true
  }

  protected abstract fun createState(): JSLanguageServiceInitialState

  /**
   * An id is consumed even when no response is expected. If the previous id still has a callback,
   * the command is treated as queued: for ids 5 and 6, 6 starts a queued span, and the callback of
   * 5 ends it and stamps 6's server start time.
   */
  override fun sendCommand(command: JSLanguageServiceCommand, data: JSLanguageServiceObject, resultConsumer: JSLanguageServiceAnswerConsumer?):
    JSLanguageServiceProtocol.CancellationToken {
    val value = getUniqueCommandId()
    if (command.isResponseExpected) {
      // Telemetry is stored before the callback so the callback always finds its own entry.
      myCommandTelemetryInfo[value] = CommandTelemetryInfo(command, myCallbacks[value - 1] != null)

      myCallbacks[value] = JSLanguageServiceAnswerConsumer { message ->
        val nextTelemetry = myCommandTelemetryInfo[value + 1]
        nextTelemetry?.previousCommandFinished()
        val curTelemetry = myCommandTelemetryInfo.remove(value)
        if (curTelemetry != null) {
          if (resultConsumer != null) {
            curTelemetry.beforeAnswerProcessing()
            try {
              // The processing span is made current so spans created by the result consumer nest
              // under it.
              curTelemetry.processingSpan!!.makeCurrent().use {
                resultConsumer.consume(message)
              }
            }
            finally {
              // Spans are ended even if the result consumer throws.
              curTelemetry.commandFinished(message)
            }
          }
          else {
            curTelemetry.commandFinished(message)
          }
        }
        else {
          resultConsumer?.consume(message)
        }
      }
    }

    val request = getWritableString(command, data, value)
    writeln(request)

    // Without an expected response the consumer gets null right after the write.
    if (!command.isResponseExpected && resultConsumer != null) {
      resultConsumer.consume(null)
    }
    return CommandIdCancellationToken(value)
  }

  /**
   * Entries are removed when the matching callback runs, which also happens when cancel or dispose
   * pass null.
   */
  private val myCommandTelemetryInfo: MutableMap<Int, CommandTelemetryInfo> = ConcurrentHashMap()

  /**
   * Holds one command's spans: a lifecycle span open from send to finish, an optional queued span,
   * a server span rebuilt afterwards from recorded instants, and a span for answer processing.
   */
  private class CommandTelemetryInfo(
    command: JSLanguageServiceCommand,
    hasPreviousCommand: Boolean,
  ) {
    private val lifecycleSpan: Span =
      serviceTraceSpanBuilder(javaClass, "execute command ${command.command}").startSpan()
    private var waitSpan: Span?
    private val serverSpanBuilder: SpanBuilder
    private val processingSpanBuilder: SpanBuilder
    // Set at construction when nothing is pending, otherwise when the previous command finishes.
    private var serverSpanStart: Instant? = null
    private var serverSpanEnd: Instant? = null
    var processingSpan: Span? = null

    init {
      val context = Context.current().with(lifecycleSpan)
      serverSpanBuilder = serviceTraceSpanBuilder(javaClass, "server processing").setParent(context)
      processingSpanBuilder = serviceTraceSpanBuilder(javaClass, "process answer").setParent(context)
      if (hasPreviousCommand) {
        waitSpan = serviceTraceSpanBuilder(javaClass, "queued").setParent(context).startSpan()
      }
      else {
        waitSpan = null
        serverSpanStart = Instant.now()
      }
    }

    fun previousCommandFinished() {
      waitSpan?.end()
      serverSpanStart = Instant.now()
    }

    fun beforeAnswerProcessing() {
      serverSpanEnd = Instant.now()
      processingSpan = processingSpanBuilder.startSpan()
    }

    // The server span is created only when both instants exist; the end is stamped only in
    // beforeAnswerProcessing, so commands without a result consumer get none. Each numeric
    // performanceData key ending in "Ms" becomes a child span: "parseMs": 2.5 gives 2,500,000 ns,
    // a span "TypeScript compiler process: parse" from the server start.
    fun commandFinished(message: JSLanguageServiceAnswer?) {
      val start = serverSpanStart
      val end = serverSpanEnd
      var serverSpan: Span? = null
      if (start != null && end != null) {
        serverSpan = serverSpanBuilder.setStartTimestamp(start).startSpan()
      }

      if (message != null && start != null) {
        val json = message.element
        val performanceData = json["performanceData"]
        if (performanceData is JsonObject) {
          for ((key, jsonValue) in performanceData.entrySet()) {
            if (key.endsWith("Ms")) {
              val primitive = jsonValue as? JsonPrimitive ?: continue
              val value = primitive.takeIf { it.isNumber } ?: continue
              val nanoDuration = (value.asDouble * 1000000).toLong()
              val metricsName = key.substring(0, key.length - 2)
              JS_LANG_SERVICE_TRACER.spanBuilder("TypeScript compiler process: $metricsName")
                .setParent(Context.current().with(serverSpan ?: lifecycleSpan))
                .setStartTimestamp(start)
                .startSpan()
                .end(start.plusNanos(nanoDuration))
            }
          }
        }
      }

      // serverSpan exists only when end was recorded, so end is non-null here.
      serverSpan?.end(end!!)
      processingSpan?.end()
      lifecycleSpan.end()
    }
  }

  /**
   * Trace level logs the whole request, possibly truncated; debug level logs only a description of
   * the command.
   */
  protected fun getWritableString(command: JSLanguageServiceCommand, data: JSLanguageServiceObject, value: Int): String {
    val toSend = JSLanguageServiceRequest(command, data, mySessionId, value)
    val request = gson.toJson(toSend)
    if (LOGGER.isTraceEnabled) {
      val toPrint = truncateText(request)
      LOGGER.trace(getCurrentThreadDebugInfo() + " " + javaClass.getSimpleName() + " Request: " + toPrint)
    }
    else {
      if (LOGGER.isDebugEnabled) {
        LOGGER.debug(getCurrentThreadDebugInfo() + " " + javaClass.getSimpleName() + " Request command: " + getDebugString(command))
      }
    }
    return request
  }

  /**
   * getAndIncrement wraps from Int.MAX_VALUE to Int.MIN_VALUE.
   */
  protected fun getUniqueCommandId(): Int {
    return mySeq.getAndIncrement()
  }

  /**
   * The ready line must equal "<id> ready" after trimming; a line starting "<id> error" records
   * the remainder, so for id 42 "42 error bad" stores " bad" with its leading space. Stderr is
   * only logged.
   */
  protected fun checkReadyCommand(event: ProcessEvent, outputType: Key<*>, result: Ref<Boolean>, countDownLatch: CountDownLatch) {
    if (outputType === ProcessOutputTypes.STDOUT && !StringUtil.isEmpty(event.text)) {
      LOGGER.debug("""Starting language service output: ${event.text}""")
      val text = event.text.trim { it <= ' ' }
      if (toSystemCommand(ANSWER_READY) == text) {
        result.set(true)
        countDownLatch.countDown()
      }
      val prefix = toSystemCommand(ANSWER_ERROR)
      if (text.startsWith(prefix)) {
        LOGGER.debug("Error initialization " + text.substring(prefix.length))
        myInitializeError = text.substring(prefix.length)
        countDownLatch.countDown()
      }
    }
    else if (outputType === ProcessOutputTypes.STDERR) {
      LOGGER.debug("""Starting language service output error: ${event.text}""")
    }
  }

  @Throws(IOException::class)
  protected fun writeln(data: String) {
    val processInput = myProcessInput
    if (processInput == null) {
      return
    }

    messageLogger?.logOutbound(data)

    processInput.write(data.toByteArray(StandardCharsets.UTF_8))
    processInput.write(NEW_LINE)
    processInput.flush()
  }

  /**
   * The remote helper's mapping wins; otherwise the canonical path with system separators is used,
   * and null is returned when there is none.
   */
  protected fun getFilePath(file: VirtualFile): String? {
    var filePath = myRemoteHelper?.getFilePath(file)
    if (filePath != null) {
      return filePath
    }
    val canonicalPath = file.canonicalPath
    filePath = if (canonicalPath != null) FileUtil.toSystemDependentName(canonicalPath) else null
    return filePath
  }

  /**
   * Returns the input unchanged when the remote helper is absent or has no mapping.
   */
  protected fun getFilePath(path: String): String {
    var filePath = myRemoteHelper?.getFilePath(path)
    if (filePath != null) {
      return filePath
    }
    filePath = path
    return filePath
  }

  @Deprecated("Message stream logging is started automatically, no need to do it manually")
  fun startMessageStreamLogging(logFileName: String) {
  }

  @Deprecated("Message stream logging is stopped on protocol dispose, no need to do it manually")
  fun stopMessageStreamLogging() {
  }

  /**
   * Input is cleared first so nothing more is written; every pending callback receives null before
   * the map is emptied, then the logger is disconnected.
   */
  override fun dispose() {
    myProcessInput = null
    for ((_, value) in myCallbacks) {
      value.consume(null)
    }
    myCallbacks.clear()

    val logger = messageLogger
    if (logger != null) {
      application.service<MessageStreamLoggerService>().disconnect(logger)
    }
  }

  /**
   * Returns null before connect has created the target run.
   */
  fun convertTargetPathToLocal(targetPath: String): CompletableFuture<String>? {
    val promise = targetRun?.convertTargetPathToLocal(targetPath)
    return promise?.asCompletableFuture()
  }

  fun convertLocalPathToTarget(localPath: String): CompletableFuture<String>? {
    val promise = targetRun?.convertLocalPathToTarget(localPath)
    return promise?.asCompletableFuture()
  }

  companion object {
    protected const val ANSWER_READY = "ready"
    protected const val ANSWER_ERROR = "error"

    @JvmStatic
    val PROCESS_READER_OPTIONS: BaseOutputReader.Options = object : BaseOutputReader.Options() {
      override fun policy(): BaseDataReader.SleepingPolicy {
        return BaseOutputReader.Options.BLOCKING.policy()
      }

      override fun sendIncompleteLines(): Boolean {
        return false
      }

      override fun splitToLines(): Boolean {
        return BaseOutputReader.Options.BLOCKING.splitToLines()
      }
    }

    private val NEW_LINE = "\n".toByteArray(StandardCharsets.UTF_8)

    // Trims whitespace and control characters without copying the text
    private fun trimToCharSequence(text: String): CharSequence {
      var pos = 0
      // For "  {a}\n" the view covers "{a}"; a string made only of whitespace yields an empty
      // view.
      while (pos < text.length && text[pos] <= ' ') pos++
      var bound = text.length
      while (bound > pos && text[bound - 1] <= ' ') bound--
      return CharBuffer.wrap(text, pos, bound)
    }

    private fun truncateText(request: CharSequence): CharSequence {
      var toPrint = request
      // With the registry flag on (default true), text over 1000 chars is cut to its first 200
      // plus a marker.
      if (Registry.`is`("JavaScript.Language.Service.truncate.traced.messages", true) && request.length > 1000) {
        toPrint = CharBuffer.wrap(request, 0, 200).toString() + "\n ................................(truncated)"
      }
      return toPrint
    }

    /**
     * Joined with the plugin starter directory in prepareTargetRun to locate the script Node runs.
     */
    val entryPointFile: String
      get() = "js-language-service.js"
  }
}
