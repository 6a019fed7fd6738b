package com.intellij.ml.inline.completion.impl.kit

import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricher
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.inline.MultiLineApplicabilityResult
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * What ML completion knows of one language: its settings and the helpers the pipeline asks.
 */
interface MLCompletionLanguageKit {
  val languageSettings: MLCompletionLanguageSettings
  val multilineSupporter: MLCompletionMultilineSupporter
  val stringLiteralSupporter: MLCompletionStringLiteralSupporter
  /**
   * Defaults: skip only in comments, bracket pairs, no enrichment, and nothing importable.
   */
  val skipLocation: MLCompletionSkipLocationSupporter get() = MLCompletionSkipLocationSupporter.DEFAULT
  val enclosures: MLCompletionEnclosuresSupporter get() = MLCompletionEnclosuresSupporter.BRACKETS
  val suggestionEnricher: SuggestionEnricher get() = SuggestionEnricher.EMPTY
  val importFixer: MLCompletionImportFixer get() = MLCompletionImportFixer.EMPTY
}

interface MLCompletionLanguageSettings {
  val filterModelState: FilterModelState
  val multilinePolicy: MultilinePolicyType
  val minLengthForNotValuableFilter: Int
  val muteFilters: Boolean
  val midLineInvocationPolicy: MidLineInvocationPolicy
}

enum class MultilinePolicyType { DISABLED, ENFORCED, SUITABLE, RELAXED, RELAXED_V2 }

/** How much text may stand after the caret on its line for completion to be offered. */
enum class MidLineInvocationPolicy { STRICT, RELAXED_V1, RELAXED_V2, ALWAYS }

enum class StreamingPolicy { SINGLE, STREAMING_V1 }

enum class SkipLocationReason { AI_IGNORE, DISABLED_LANGUAGE, NOT_APPLICABLE, COMMENT }

/**
 * Suspends, so a check may wait for reads or other work before answering.
 */
fun interface MLCompletionMultiLinePolicy {
  suspend fun check(): MultiLineApplicabilityResult
}

/** Tells whether a multi-line proposal suits the place of the request. */
fun interface MLCompletionMultilineSupporter {
  fun isSuitable(parameters: MLCompletionParameters): Boolean

  companion object {
    /**
     * EMPTY never suits a multi-line proposal; ALWAYS always does.
     */
    val EMPTY: MLCompletionMultilineSupporter = MLCompletionMultilineSupporter { false }
    val ALWAYS: MLCompletionMultilineSupporter = MLCompletionMultilineSupporter { true }
  }
}

fun interface MLCompletionStringLiteralSupporter {
  /**
   * The offset is there for supporters that look inside a literal; EMPTY ignores it.
   */
  fun isComment(position: PsiElement, offset: Int): Boolean

  companion object {
    /** Knows no literals of its own: only the comment elements of the tree count. */
    val EMPTY: MLCompletionStringLiteralSupporter = MLCompletionStringLiteralSupporter { position, _ -> position is PsiComment }
  }
}

fun interface MLCompletionSkipLocationSupporter {
  fun getReasonOrNull(parameters: MLCompletionParameters): SkipLocationReason?

  companion object {
    // Skips completion only inside comments; everywhere else no reason is given.
    val DEFAULT: MLCompletionSkipLocationSupporter = MLCompletionSkipLocationSupporter { if (it.isComment) SkipLocationReason.COMMENT else null }
  }
}

/** The pairs of opening and closing symbols of a language. */
open class MLCompletionEnclosuresSupporter(val pairs: Map<Char, Char>) {
  /**
   * Computed on each read. For BRACKETS it is ')', ']', '}'.
   */
  val closing: Set<Char> get() = pairs.values.toSet()

  companion object {
    val BRACKETS: MLCompletionEnclosuresSupporter = MLCompletionEnclosuresSupporter(mapOf('(' to ')', '[' to ']', '{' to '}'))
  }
}

/** Tells whether a name that a suggestion leaves unresolved can be imported into the file. */
fun interface MLCompletionImportFixer {
  fun isImportable(name: String, file: PsiFile): Boolean

  companion object {
    /**
     * Reports no name as importable, so unresolved names are never treated as fixable by import.
     */
    val EMPTY: MLCompletionImportFixer = MLCompletionImportFixer { _, _ -> false }
  }
}
