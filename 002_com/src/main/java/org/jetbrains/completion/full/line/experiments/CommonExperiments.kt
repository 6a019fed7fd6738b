package org.jetbrains.completion.full.line.experiments

/** The experiments of full-line completion common to all languages; [NoExperiment] when the user is in none. */
enum class CommonExperiments(override val id: Int) : FullLineExperiment {
  NoExperiment(FullLineExperiment.NO_EXP);

  /**
   * Null for both: this group sets neither whether full-line is on nor a target language.
   */
  override val fullLineEnabled: Boolean? get() = null
  override val targetLanguageId: String? get() = null
}
