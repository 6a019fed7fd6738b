/*
 * Sets out what a full line completion experiment supplies: a numeric id, optional overrides for
 * enabling and for the target language, and hooks that adjust settings.
 */
package org.jetbrains.completion.full.line.experiments

import org.jetbrains.completion.full.line.language.ModelSettings
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSettings

interface FullLineExperiment {
    val id: Int
    val fullLineEnabled: Boolean?
    val targetLanguageId: String?
    fun ModelSettings.modelSettingsSetup() {}
    fun FullLineLanguageSettings.languageSettingsSetup() {}

    companion object {
        const val NO_EXP = -1
        const val SEED = 48L

        val noExperiment: CommonExperiments
            get() = CommonExperiments.NoExperiment
    }
}
