/*
 * Defines the contract for sending commands to an external JavaScript language service. Callers
 * can suspend for a CommandResult, get a CompletableFuture shaped by a
 * JSLanguageServiceCommandProcessor, or send a command without blocking and receive answers and
 * service objects through optional consumers. Because the interface extends Disposable, every
 * implementation is tied to a disposal lifecycle. Nested types hold shared helpers and callbacks
 * for connecting a process and reporting service status.
 */
package com.intellij.lang.javascript.service

import com.google.gson.Gson
import com.intellij.execution.process.ProcessHandler
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.intellij.util.Consumer
import com.intellij.util.Functions
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import kotlin.jvm.JvmField

interface JSLanguageServiceQueue : JSLanguageServiceExecutor, Disposable {
  /**
   * The service-object consumer defaults to null, so callers may ignore service objects, and the
   * whole result is nullable.
   */
  suspend fun execute(command: JSLanguageServiceCommand, serviceObjectConsumer: ((JSLanguageServiceObject) -> Unit)? = null): CommandResult?

  fun <T> execute(command: JSLanguageServiceCommand, processor: JSLanguageServiceCommandProcessor<T>): CompletableFuture<T?>?

  fun executeNoBlocking(command: JSLanguageServiceCommand,
                        answerConsumer: Consumer<in JSLanguageServiceAnswer>?,
                        serviceObjectConsumer: Consumer<in JSLanguageServiceObject>?): Future<Void>?

  fun executeNoBlocking(command: JSLanguageServiceCommand): Future<Void>? = executeNoBlocking(command, null, null)

  /**
   * Pairs the sent command and its payload with the answer, which may be null, and an optional
   * action that cancels the command.
   */
  interface CommandResult {
    val command: JSLanguageServiceCommand
    val payload: JSLanguageServiceObject
    val answer: JSLanguageServiceAnswer?
    val cancelCommand: (() -> Unit)?
  }

  /**
   * A single Gson instance, exposed through JvmField so Java callers read it as a static field.
   */
  object SharedGson {
    @JvmField
    val GSON: Gson = JSLanguageServiceUtil.createGson(Functions.id(), Functions.id())
  }

  interface ProcessConnector {
    fun connectToProcessHandler(handler: ProcessHandler)
    fun disconnectFromProcessHandler(closeAssociatedConsoleView: Boolean)
  }

  interface ServiceInfoReporter {
    val presentableServiceName: String
    fun startingError(errorText: String)
    fun setProcess(text: String?)
  }

  /**
   * LOGGER is keyed on JSLanguageServiceQueue's class, so every implementation logs under one
   * category.
   */
  object Holder {
    @JvmField
    val LOGGER: Logger = Logger.getInstance(JSLanguageServiceQueue::class.java)
    @JvmField
    val GENERATED_FILE_MARKER = Key.create<Boolean>("JS.Language.External.Compiler.Generated.File")
  }
}
