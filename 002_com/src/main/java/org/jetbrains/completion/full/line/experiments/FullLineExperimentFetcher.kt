package org.jetbrains.completion.full.line.experiments

import com.intellij.lang.Language
import com.intellij.openapi.components.serviceOrNull

/** The A/B experiment the user is in for a language; registered as an application service where the product runs one. */
interface FullLineExperimentFetcher {
  fun getExperimentGroup(language: Language): FullLineExperiment

  /**
   * Null for the no-experiment group, so NO_EXP never reads as a group number.
   */
  fun getExperimentNumber(language: Language): Int? = getExperimentGroup(language).id.takeIf { it != FullLineExperiment.NO_EXP }

  companion object {
    /**
     * Null wherever no implementation is registered, so callers must handle that.
     */
    val instance: FullLineExperimentFetcher?
      @JvmName("instance") get() = serviceOrNull<FullLineExperimentFetcher>()

    fun getInstance(): FullLineExperimentFetcher? = instance
  }
}
