/*
 * Adapts one LSP diagnostic and its quick fixes to the JavaScript annotation error interface. The
 * constructor builds the plain message and an HTML tooltip once, parsing the message with a
 * default service info based on the project's default TypeScript service path. The category
 * follows the diagnostic severity unless the filter says the diagnostic is not a problem. The
 * highlight type is derived from description, numeric code and category. Range getters return the
 * LSP positions unchanged, and these are zero-based.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.javascript.integration.JSAnnotationRangeError
import com.intellij.lang.typescript.compiler.languageService.DiagnosticMessageWithConcatenatedItemsParser
import com.intellij.lang.typescript.compiler.languageService.LanguageServiceInfo
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceAnnotationResult
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.lsp.impl.highlighting.DiagnosticAndQuickFixes
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticSeverity

class LspAnnotationError(
  project: Project,
  diagnosticAndQuickFixes: DiagnosticAndQuickFixes,
  @param:NlsSafe private val path: String?,
  @param:NlsSafe private val source: String?,
  private val filter: LspAnnotationErrorFilter,
) : JSAnnotationRangeError {
  private val diagnostic: Diagnostic = diagnosticAndQuickFixes.diagnostic

  val quickFixes: List<IntentionAction> = diagnosticAndQuickFixes.quickFixes

  @NlsSafe
  private val tooltip: String?

  @NlsSafe
  private val simpleError: String

  init {
    // The parser is given this default info, built from the default service path with a fixed
    // version string.
    val defaultInfo = LanguageServiceInfo(TypeScriptServiceDirectoryWatcher.getService(project).defaultServicePath, "5.7.3", null)
    // A null message becomes "error", and surrounding whitespace is trimmed.
    simpleError = StringUtil.notNullize(diagnostic.message, "error").trim()
    val parsed = DiagnosticMessageWithConcatenatedItemsParser.parse(
      simpleError, diagnostic.code?.right ?: -1, project, defaultInfo)
    // With source S, both the tooltip and the description are prefixed with "S: ".
    val prefix = if (source != null) "$source: " else ""
    tooltip = DiagnosticMessageWithConcatenatedItemsParser.messageItemsToHtml(parsed, prefix, project)
  }

  override fun getDescription(): String {
    return if (source != null) "$source: $simpleError" else simpleError
  }

  override fun getTooltipText(): String? {
    return tooltip
  }

  override fun getHighlightType(): ProblemHighlightType? {
    // The description passed here already includes any source prefix.
    return TypeScriptLanguageServiceAnnotationResult.getHighlightingTypeByCode(
      description,
      diagnostic.code?.right ?: -1,
      getCategory())
  }

  override fun getCategory(): String {
    // The filter being set returning false means that the current annotation should not be annotated as a problem - it's only additional info
    if (!filter.isProblemEnabled(diagnostic)) return "info"
    // Information severity and a missing severity both fall through to "info".
    return when (diagnostic.severity) {
      DiagnosticSeverity.Error -> "error"
      DiagnosticSeverity.Warning -> "warning"
      DiagnosticSeverity.Hint -> "suggestion"
      else -> "info"
    }
  }

  override fun getLine(): Int {
    return diagnostic.range.start.line
  }

  override fun getColumn(): Int {
    return diagnostic.range.start.character
  }

  override fun getEndLine(): Int {
    return diagnostic.range.end.line
  }

  override fun getEndColumn(): Int {
    return diagnostic.range.end.character
  }

  override fun getAbsoluteFilePath(): String? {
    return path
  }
}
