/*
 * Turns tsserver's diagnostic events into per-file error lists. Each push method reads the event
 * body, parses its diagnostics into annotation results, passes them through the errors filter and
 * hands one ReceivedDiagnostics to every registered listener. Listeners are kept in a
 * copy-on-write list and dropped on dispose. setProjectContext stores a config path and
 * project-wide errors in volatile fields.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.JsonObject
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSAnnotationErrorsFilter
import com.intellij.lang.javascript.service.JSLanguageServiceInfoReporter
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.io.FileUtil
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

/**
 * The diagnostics tsserver sends as events ({"event": "semanticDiag", "body": {"file": ..., "diagnostics": [...]}}): parsed,
 * filtered, and handed to the listeners as the errors of one kind in one file.
 */
class TypeScriptServiceProjectErrors(
  private val project: Project,
  private val protocol: JSLanguageServiceProtocol,
  private val reporter: JSLanguageServiceInfoReporter,
  private val filter: JSAnnotationErrorsFilter,
) : Disposable {
  /**
   * The errors of one kind for one file, as delivered to listeners.
   */
  class ReceivedDiagnostics(private val path: String, private val kind: DiagnosticEventKind, private val errors: List<JSAnnotationError>) {
    fun getPath(): String = path
    fun getKind(): DiagnosticEventKind = kind
    fun getErrors(): List<JSAnnotationError> = errors
  }

  /**
   * Copy-on-write, so listeners can be added while a push iterates, and each push sees a stable
   * snapshot without locking.
   */
  private val listeners = CopyOnWriteArrayList<Consumer<ReceivedDiagnostics>>()

  @Volatile
  private var projectContext: String? = null

  @Volatile
  private var globalErrors: List<JSAnnotationError> = emptyList()

  fun addReceivedDiagnosticsListener(listener: Consumer<ReceivedDiagnostics>) {
    listeners.add(listener)
  }

  /** The project (its config path) whose errors are shown beside a file's, and the errors of the whole project. */
  fun setProjectContext(projectContext: String?, globalErrors: List<JSAnnotationError>?) {
    this.projectContext = projectContext
    // A null list is stored as empty, so the field is never null.
    this.globalErrors = globalErrors.orEmpty()
  }

  /**
   * Each kind is pushed separately, so a file's syntax errors, semantic errors and suggestions
   * reach listeners as three separate deliveries.
   */
  fun pushSyntaxErrors(answer: JSLanguageServiceAnswer, info: LanguageServiceInfo?) = push(answer, DiagnosticEventKind.SYNTAX, info)
  fun pushSemanticErrors(answer: JSLanguageServiceAnswer, info: LanguageServiceInfo?) = push(answer, DiagnosticEventKind.SEMANTIC, info)
  fun pushSuggestions(answer: JSLanguageServiceAnswer, info: LanguageServiceInfo?) = push(answer, DiagnosticEventKind.SUGGESTION, info)

  private fun push(answer: JSLanguageServiceAnswer, kind: DiagnosticEventKind, info: LanguageServiceInfo?) {
    // Events without an object body are ignored.
    val body = answer.element.get("body") as? JsonObject ?: return
    // A missing or non-string file also drops the event. The path is turned into forward-slash
    // form, e.g. C:\a\b.ts becomes C:/a/b.ts.
    val path = body.get("file")?.takeIf { it.isJsonPrimitive }?.asString?.let { FileUtil.toSystemIndependentName(it) } ?: return
    // Without a diagnostics member Gson yields null, which orEmpty treats as no diagnostics, so
    // listeners are still told the file has none of this kind.
    val diagnostics = JSLanguageServiceQueue.SharedGson.GSON.fromJson(body.get("diagnostics"),
                                                                      Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics>::class.java)
    // Each diagnostic is built with the event's path as its file name before the filter sees the
    // list.
    val errors = filter.filter(path, diagnostics.orEmpty().map { TypeScriptLanguageServiceAnnotationResult.buildAnnotation(project, path, it, info) })
    val received = ReceivedDiagnostics(path, kind, errors)
    // Listeners are called on the pushing thread, in the order they were added.
    listeners.forEach { it.accept(received) }
  }

  override fun dispose() {
    listeners.clear()
  }

  companion object {
    /** Set on the project while the tool window of the service's errors is shown. */
    @JvmField
    val TOOL_WINDOW_IS_SHOWN: Key<Boolean> = Key.create("TypeScript.Service.ToolWindow.Shown")
  }
}
