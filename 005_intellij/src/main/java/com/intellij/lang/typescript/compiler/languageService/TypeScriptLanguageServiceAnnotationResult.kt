package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.openapi.project.Project

/** An error tsserver reported, with its TypeScript error code (TS2322 is 2322); lines and columns zero-based. */
class TypeScriptLanguageServiceAnnotationResult(
  description: String,
  path: String?,
  category: String = "error",
  line: Int = -1,
  column: Int = -1,
  endLine: Int = -1,
  endColumn: Int = -1,
  private val errorCode: Int? = null,
) : JSLanguageServiceAnnotationResult(description, path, category, line, column, endLine, endColumn) {
  fun getErrorCode(): Int? = errorCode

  override fun getHighlightType(): ProblemHighlightType? = getHighlightingTypeByCode(getDescription(), errorCode ?: -1, getCategory())

  override fun toString(): String = super.toString() + (errorCode?.let { " (TS$it)" } ?: "")

  companion object {
    /** Unused declarations (6133, 6138, 6192, 6196, 6198, 6199, 6205) are shown as unused; deprecated use (6385, 6387) struck out. */
    @JvmStatic
    fun getHighlightingTypeByCode(description: String, code: Int, category: String): ProblemHighlightType? = when (code) {
      6133, 6138, 6192, 6196, 6198, 6199, 6205 -> ProblemHighlightType.LIKE_UNUSED_SYMBOL
      6385, 6387 -> ProblemHighlightType.LIKE_DEPRECATED
      else -> when (category) {
        "error" -> ProblemHighlightType.GENERIC_ERROR
        "warning" -> ProblemHighlightType.WARNING
        "suggestion" -> ProblemHighlightType.WEAK_WARNING
        else -> ProblemHighlightType.INFORMATION
      }
    }

    @JvmStatic
    fun buildAnnotation(project: Project, fileName: String?, diag: TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics,
                        languageServiceInfo: LanguageServiceInfo?): TypeScriptLanguageServiceAnnotationResult {
      val start = diag.start
      val end = diag.end
      return TypeScriptLanguageServiceAnnotationResult(diag.text ?: "", fileName, diag.category ?: "error",
                                                       (start?.line ?: 0) - 1, (start?.offset ?: 0) - 1,
                                                       (end?.line ?: 0) - 1, (end?.offset ?: 0) - 1, diag.code.takeIf { it >= 0 })
    }
  }
}
