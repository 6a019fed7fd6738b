package com.intellij.ml.inline.completion.impl

import com.intellij.ml.inline.completion.impl.postprocessing.analyzer.CorrectnessAnalysisState
import kotlinx.coroutines.flow.Flow

/**
 * A completion proposal at some stage of the pipeline: its text and the details attached to it.
 */
sealed interface MLCompletionProposal {
  val suggestion: String
  val details: DetailsHolder
  /** The model's score of the proposal. */
  val score: Double
}

/**
 * A proposal as the model gave it, with the model's score.
 */
data class RawMLCompletionProposal(
  override val suggestion: String,
  override val score: Double,
  override val details: DetailsHolder = DetailsHolder(),
) : MLCompletionProposal {
  /** The same proposal with another text; details bound to the old text are dropped. */
  fun withSuggestion(suggestion: String): RawMLCompletionProposal = copy(suggestion = suggestion, details = details.keptOnSuggestionChange())
}

/**
 * A raw proposal after the correctness analysis, with the suffix shown after it.
 */
data class AnalyzedMLCompletionProposal(
  val raw: RawMLCompletionProposal,
  val suffix: MLCompletionProposalSuffix,
  val correctnessState: CorrectnessAnalysisState,
  val analysisTimeMs: Int,
) : MLCompletionProposal {
  /**
   * All three forward to raw, so an analyzed proposal has no text, details or score of its own.
   */
  override val suggestion: String get() = raw.suggestion
  override val details: DetailsHolder get() = raw.details
  override val score: Double get() = raw.score

  /**
   * Only the raw text changes; suffix, correctnessState and analysisTimeMs are kept as they are.
   */
  fun withSuggestion(suggestion: String): AnalyzedMLCompletionProposal = copy(raw = raw.withSuggestion(suggestion))
}

/**
 * The closing symbols that the suggestion needs after it, in the order they are shown.
 */
data class MLCompletionProposalSuffix(val symbols: List<String>) {
  /**
   * Symbols are joined with no separator: [")", "}"] gives ")}".
   */
  val string: String get() = symbols.joinToString("")
  val presentation: String get() = string
}

/**
 * A proposal that arrives in chunks: each [Data] carries the next piece of text and its details.
 */
class StreamingProposal(val data: Flow<Data>) {
  data class Data(val text: String, val details: DetailsHolder = DetailsHolder()) {
    override fun toString(): String = text
  }
}

/**
 * Details of a proposal under typed keys.
 */
class DetailsHolder private constructor(private val values: MutableMap<Key<*>, Any?>) {
  constructor() : this(LinkedHashMap())

  /** [keepOnSuggestionChange] tells whether the detail still holds once the proposal's text changes. */
  class Key<T>(val keepOnSuggestionChange: Boolean)

  operator fun <T> get(key: Key<T>): T? {
    @Suppress("UNCHECKED_CAST")
    return values[key] as T?
  }

  operator fun <T> set(key: Key<T>, value: T?) {
    // A null value removes the key, so get gives null both when unset and when set to null, and
    // contains is false for either.
    if (value == null) values.remove(key) else values[key] = value
  }

  fun contains(key: Key<*>): Boolean = key in values

  /**
   * The map is copied, so sets on the clone don't reach this holder; the values themselves are
   * shared.
   */
  fun clone(): DetailsHolder = DetailsHolder(LinkedHashMap(values))

  /**
   * Keeps only keys whose keepOnSuggestionChange is true, in a map of its own.
   */
  fun keptOnSuggestionChange(): DetailsHolder = DetailsHolder(values.filterKeys { it.keepOnSuggestionChange }.toMutableMap())

  /**
   * Key uses identity equality, so two holders are equal only with the same Key objects and equal
   * values.
   */
  override fun equals(other: Any?): Boolean = other is DetailsHolder && other.values == values
  override fun hashCode(): Int = values.hashCode()
  override fun toString(): String = values.values.toString()
}

