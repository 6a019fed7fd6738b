/*
 * Checks a completion suggestion that has been inserted into a copy of a Kotlin file and reports
 * where, inside the suggestion text, the code is wrong. The run method first widens the suggestion
 * range to the enclosing function and collects the PSI elements in that range. It then tries three
 * checks in a fixed order and returns the first non-empty result: lambda-bodied function
 * definitions, parser error elements, and compiler diagnostics. Every reported range is converted
 * from file offsets to offsets within the suggestion string by the same helper.
 */
package com.intellij.ml.inline.completion.kotlin.correctness

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.RawEnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.ml.inline.completion.kotlin.KotlinImportFixer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.kotlin.analysis.api.KaSession
import org.jetbrains.kotlin.analysis.api.components.KaDiagnosticCheckerFilter
import org.jetbrains.kotlin.analysis.api.diagnostics.KaDiagnosticWithPsi
import org.jetbrains.kotlin.idea.base.codeInsight.handlers.fixers.range
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtLambdaExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtSimpleNameExpression

/**
 * A [RawEnrichmentTool] implementation for Kotlin.
 *
 * Errors are searched in the following order:
 *  1. Invalid function definitions (`fun f() = { ... }`);
 *  2. Syntax errors;
 *  3. Kotlin compiler diagnostics, classified by [Severity].
 */
@ApiStatus.Internal
class KotlinEnrichmentTool(private val kit: MLCompletionLanguageKit) : RawEnrichmentTool() {
  private companion object {
    val LOG = Logger.getInstance(KotlinEnrichmentTool::class.java)

    /**
     * Not in the critical list because its severity depends on whether an auto-import can resolve
     * the name.
     */
    private const val UNRESOLVED_REFERENCE = "UNRESOLVED_REFERENCE"
    /**
     * Diagnostic factory names that mark the suggestion as critically wrong; any factory name not
     * listed here, in the acceptable list or handled as unresolved is ignored.
     */
    private val CRITICAL_ERRORS by lazy { listOf(
      "VAL_REASSIGNMENT",
      "UNRESOLVED_REFERENCE_WRONG_RECEIVER",
      "TOO_MANY_ARGUMENTS",
      "TYPE_MISMATCH",
      "WRONG_NUMBER_OF_TYPE_ARGUMENTS",
      "FINAL_SUPERTYPE",
      "NO_CONSTRUCTOR",
      "SUPERTYPE_NOT_INITIALIZED",
      "CYCLIC_INHERITANCE_HIERARCHY",
      "FUNCTION_EXPECTED",
      "NO_COMPANION_OBJECT",
      "NAMED_PARAMETER_NOT_FOUND",
      "NOTHING_TO_OVERRIDE",
      "ABSTRACT_SUPER_CALL",
      "INAPPLICABLE_CANDIDATE",
      "PROJECTION_ON_NON_CLASS_TYPE_ARGUMENT",
      "INVISIBLE_REFERENCE",
      "INVISIBLE_SETTER",
      "ARGUMENT_TYPE_MISMATCH",
      "FUNCTION_DECLARATION_WITH_NO_NAME",
      "OVERRIDING_FINAL_MEMBER",
      "NO_THIS",
      "INCOMPATIBLE_ENUM_COMPARISON_ERROR",
      "INCOMPATIBLE_TYPES",
      "ELSE_MISPLACED_IN_WHEN",
      "TYPECHECKER_HAS_RUN_INTO_RECURSIVE_PROBLEM",
      "NON_MEMBER_FUNCTION_NO_BODY",
      "RESOLUTION_TO_CLASSIFIER",
      "CREATING_AN_INSTANCE_OF_ABSTRACT_CLASS",
      "INTERFACE_AS_FUNCTION",
      "CLASSIFIER_REDECLARATION",
      "CONFLICTING_OVERLOADS",
      "VIRTUAL_MEMBER_HIDDEN",
      "REDECLARATION",
      "NO_COMPANION_OBJECT",
      "RETURN_TYPE_MISMATCH",
      "RETURN_TYPE_MISMATCH_ON_OVERRIDE",
      "NEW_INFERENCE_NO_INFORMATION_FOR_PARAMETER",
      "WRONG_ANNOTATION_TARGET",
      "INITIALIZER_TYPE_MISMATCH",
      "UNSAFE_CALL",
      "NULL_FOR_NONNULL_TYPE",
      "CONSTANT_EXPECTED_TYPE_MISMATCH",
      "INVISIBLE_MEMBER",
      "TYPECHECKER_HAS_RUN_INTO_RECURSIVE_PROBLEM_ERROR"
    ) }

    private val ACCEPTABLE_ERRORS by lazy { listOf("NONE_APPLICABLE") }
  }

  @ApiStatus.Internal
  fun findElementsToAnalyze(file: PsiFile, range: TextRange): TextRange {
    // Keeps elements that overlap the range but do not extend past its end, so the common parent
    // is found only among elements the suggestion reaches into.
    val elements = SyntaxTraverser.psiTraverser(file)
      .filter { it.range.intersects(range) && it.endOffset <= range.endOffset }
      .toList()
    val firstCommonParent = PsiTreeUtil.findCommonParent(elements)
    // When the suggestion lies inside one function, the whole function is analysed so that errors
    // it causes in the surrounding body are seen; otherwise the original range is used.
    return (firstCommonParent as? KtFunction)?.textRange ?: range
  }

  private fun findInvalidFunctionDefinition(
    elements: List<PsiElement>,
    textRange: TextRange,
    offset: Int,
    suggestion: String
  ): List<CorrectnessError> {
    val allInvalidFunctions = mutableListOf<CorrectnessError>()
    for (function in elements.filterIsInstance<KtNamedFunction>()) {
      // Only expression-bodied functions are checked: `fun f() = { ... }` returns a lambda rather
      // than running the block, so it is reported at the position of the `=` token.
      val equalsToken = function.equalsToken ?: continue
      if (function.bodyExpression !is KtLambdaExpression) continue
      val errorLocation = getLocationInSuggestion(equalsToken.textRange, textRange, offset, suggestion) ?: continue
      allInvalidFunctions += CorrectnessError(errorLocation, Severity.CRITICAL, "KT_INVALID_FUNCTION_DEFINITION")
    }
    return allInvalidFunctions
  }

  private fun findSyntaxErrors(
    elements: List<PsiElement>,
    textRange: TextRange,
    offset: Int,
    suggestion: String
  ): List<CorrectnessError> {
    // Each parser error element becomes one critical error; errors whose range does not overlap
    // the analysed range are dropped.
    val syntaxErrors = elements.filterIsInstance<PsiErrorElement>()
    if (syntaxErrors.isEmpty()) return emptyList()
    return syntaxErrors.flatMap { error ->
      val errorLocation = getLocationInSuggestion(error.textRange, textRange, offset, suggestion)
                          ?: return@flatMap emptyList()
      listOf(CorrectnessError(errorLocation, Severity.CRITICAL, "KT_UNCLASSIFIED_SYNTAX_ERROR"))
    }
  }

  override fun run(
    editor: Editor,
    originalFile: PsiFile,
    suggestionOffset: Int,
    suggestion: String,
    fileWithSuggestion: PsiFile,
    suggestionRange: TextRange
  ): List<CorrectnessError> {
    val textRange = findElementsToAnalyze(fileWithSuggestion, suggestionRange)
    val elements = SyntaxTraverser.psiTraverser(fileWithSuggestion)
      .onRange(textRange)
      .toList()

    // Each check returns early with a non-empty result, so a syntax error hides any compiler
    // diagnostics, and an invalid definition hides syntax errors.
    findInvalidFunctionDefinition(elements, textRange, suggestionRange.startOffset, suggestion).takeIf { it.isNotEmpty() }
      ?.let { return it }
    findSyntaxErrors(elements, textRange, suggestionRange.startOffset, suggestion).takeIf { it.isNotEmpty() }
      ?.let { return it }
    // A failed diagnostic pass is logged and yields null, which falls through to the catch-all
    // error below; an empty list from a successful pass is returned as is and means no errors were
    // found.
    runCatching { findErrorsByKotlinDiagnostics(fileWithSuggestion, elements, textRange, suggestionRange.startOffset, suggestion, originalFile) }
      .getOrLogException(LOG)
      ?.let { return it }

    // The catch-all marks the whole suggestion as critical, so an analysis failure never lets a
    // suggestion pass as correct.
    return listOf(CorrectnessError(
      TextRange.allOf(suggestion),
      Severity.CRITICAL,
      "KT_UNEXPECTED_EXCEPTION_DURING_CODE_ANALYSIS"
    ))
  }

  private fun getLocationInSuggestion(
    errorRangeInFile: TextRange,
    suggestionLocationInFile: TextRange,
    offset: Int,
    suggestion: String
  ): TextRange? {
    // Errors that lie entirely outside the analysed range are not attributed to the suggestion.
    if (!suggestionLocationInFile.intersects(errorRangeInFile)) return null
    val intersectionRange = suggestionLocationInFile.intersection(errorRangeInFile)
    // Offsets are shifted by the suggestion start and clamped into the suggestion, so errors
    // elsewhere in the enclosing function still map to a non-empty range. For example, with the
    // suggestion at offset 100 and length 10, an error at 105..120 maps to 5..10, and an error at
    // 80..90 maps to 0..1.
    return TextRange(
      (intersectionRange.startOffset - offset).coerceIn(suggestion.indices),
      (intersectionRange.endOffset - offset).coerceIn(1..suggestion.length)
    )
  }

  private fun findErrorsByKotlinDiagnostics(
    newPsiFile: PsiFile,
    elements: List<PsiElement>,
    textRange: TextRange,
    offset: Int,
    suggestion: String,
    originalFile: PsiFile
  ): List<CorrectnessError> {
    // Diagnostics are only produced for Kotlin files; any other file type gives no errors.
    val newKtFile = newPsiFile as? KtFile ?: return emptyList()
    val originalKtFile = originalFile as? KtFile ?: return emptyList()
    // A set, so the same error found through two elements is reported once.
    val allErrors = mutableSetOf<CorrectnessError>()

    DanglingFileModeUtils.analyzeWithDanglingFileMode(newKtFile, elements, offset, suggestion) {
      // File-wide diagnostics are collected once and then matched to each element, which avoids
      // repeating the collection for every element.
      val allDiagnostics = newKtFile.collectDiagnostics(KaDiagnosticCheckerFilter.ONLY_COMMON_CHECKERS)
      for (element in elements) {
        if (element !is KtElement) continue
        allErrors += findErrorsForElement(element, textRange, offset, suggestion, allDiagnostics, originalKtFile)
      }
    }

    return allErrors.toList()
  }

  private fun KaSession.findErrorsForElement(
    element: KtElement,
    textRange: TextRange,
    offset: Int,
    suggestion: String,
    allDiagnostics: Collection<KaDiagnosticWithPsi<*>>,
    originalKtFile: KtFile,
  ): Set<CorrectnessError> {
    val result = mutableSetOf<CorrectnessError>()
    // Combines diagnostics whose PSI is exactly this element with those that the analysis attaches
    // to the element directly; the result set absorbs overlaps between the two.
    val diagnostics = allDiagnostics.filter { it.psi == element } +
                      element.diagnostics(KaDiagnosticCheckerFilter.ONLY_COMMON_CHECKERS)
    for (diagnostic in diagnostics) {
      // A null severity means the diagnostic is not relevant and is skipped.
      val severity = when (diagnostic.factoryName) {
        UNRESOLVED_REFERENCE -> getUnresolvedReferenceSeverity(element, originalKtFile)
        in CRITICAL_ERRORS -> Severity.CRITICAL
        in ACCEPTABLE_ERRORS -> Severity.ACCEPTABLE
        else -> null
      } ?: continue
      // A diagnostic can cover several ranges, and each range that overlaps the analysed range
      // becomes its own error.
      for (errorTextRange in diagnostic.textRanges) {
        val errorLocation = getLocationInSuggestion(errorTextRange, textRange, offset, suggestion) ?: continue
        // The factory name is prefixed so that Kotlin errors share one naming scheme with the
        // other error ids here.
        result += CorrectnessError(errorLocation, severity, "KT_" + diagnostic.factoryName)
      }
    }

    return result
  }

  private fun KaSession.getUnresolvedReferenceSeverity(element: KtElement, originalKtFile: KtFile): Severity? {
    // Only simple name references are checked; any other element returns null, so its
    // unresolved-reference diagnostic is ignored.
    if (element !is KtSimpleNameExpression) return null
    // The import check needs the Kotlin-specific fixer; with any other fixer the diagnostic is
    // ignored.
    val autoImportService = with(kit.importFixer) {
      when (this) {
        is KotlinImportFixer -> this
        else -> return null
      }
    }
    // The check is made against the original file, and a name that auto-import can fix is
    // accepted, since adding the import makes the suggestion compile.
    val isAutoImportable = autoImportService.isFixableByAutoImport(element, originalKtFile)
    return if (isAutoImportable) Severity.ACCEPTABLE else Severity.CRITICAL
  }
}
