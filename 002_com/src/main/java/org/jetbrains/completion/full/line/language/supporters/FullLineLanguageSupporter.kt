/*
 * Defines the per-language contract for full-line completion and resolves implementations from the
 * FullLineLanguageSupporterEP extension registrations. Entries with no parent are treated as
 * languages with their own model. Entries whose parent equals another language id are listed as
 * its sub-languages. Model and language settings are looked up through findWithModel, while
 * getInstance takes the first registration whose language id matches. DUMB is a fallback
 * implementation whose formatting and multiline hooks come from EMPTY constants.
 */
package org.jetbrains.completion.full.line.language.supporters

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import org.jetbrains.completion.full.line.experiments.FullLineExperiment
import org.jetbrains.completion.full.line.experiments.FullLineExperimentFetcher
import org.jetbrains.completion.full.line.language.CodeFormatter
import org.jetbrains.completion.full.line.language.DialectDetector
import org.jetbrains.completion.full.line.language.LangState
import org.jetbrains.completion.full.line.language.ModelSettings
import org.jetbrains.completion.full.line.language.MultilinePostProcessor
import org.jetbrains.completion.full.line.language.formatters.TextFormatter

interface FullLineLanguageSupporter : MLCompletionLanguageKit {
  val langState: LangState

  /**
   * Defaults to null, so getExperimentState(supporter) resolves to FullLineExperiment.noExperiment
   * unless an implementation supplies settings.
   */
  val modelSettings: ModelSettings?
    get() = null

  val formatter: CodeFormatter
  val formatterFactory: (TextFormatter) -> CodeFormatter
  fun getTextFormatter(formatterType: FormatterType): TextFormatter

  val dialectDetector: DialectDetector
  val multilinePostProcessor: MultilinePostProcessor

  val showInSettings: Boolean
  val enableWithParent: Boolean
    get() = true

  val shouldRefreshModelOnStartup: Boolean
  override val languageSettings: FullLineLanguageSettings

  /**
   * Default keeps the path unchanged; implementations may override it to rewrite the path.
   */
  fun customizeFilePath(path: String): String = path

  fun createFileFromText(name: String, fileType: FileType, text: String, project: Project): PsiFile

  companion object {
    /**
     * Registrations whose language is null are dropped rather than failing.
     */
    fun supportedLanguages(): List<String> =
      FullLineLanguageSupporterEP.EP_NAME.extensionList.mapNotNull { it.language }

    /**
     * Only root registrations (parent == null) count here, so sub-languages that hang off a parent
     * are excluded.
     */
    fun supportedLanguagesWithModel(): List<String> =
      FullLineLanguageSupporterEP.EP_NAME.extensionList.filter { it.parent == null }.mapNotNull { it.language }

    fun modelSettingsFor(language: Language): ModelSettings? =
      FullLineLanguageSupporterEP.findWithModel(language.id)?.instance?.modelSettings

    fun modelSettingsForOrThrow(language: Language): ModelSettings = modelSettingsFor(language)
                                                                     ?: error("Full line model settings for language ${language.id} are not found.")

    fun languageSettingsFor(language: Language): FullLineLanguageSettings? =
      FullLineLanguageSupporterEP.findWithModel(language.id)?.instance?.languageSettings

    fun getInstance(language: Language): FullLineLanguageSupporter? =
      FullLineLanguageSupporterEP.EP_NAME.lazySequence()
        .firstOrNull { it.language == language.id }?.instance

    fun getInstanceOrThrow(language: Language): FullLineLanguageSupporter =
      getInstance(language) ?: error("Full line supporter for language ${language.id} is not found.")

    /**
     * Returns null, rather than an empty holder, when no supporter is registered.
     */
    fun getHolder(language: Language): FullLineLanguageSupportHolder? = getInstance(language)?.let { FullLineLanguageSupportHolder(language, it) }

    fun getHolderOrThrow(language: Language): FullLineLanguageSupportHolder =
      getHolder(language) ?: error("Full line supporter for language ${language.id} is not found.")

    fun getExperimentState(supporter: FullLineLanguageSupporter): FullLineExperiment =
      supporter.modelSettings?.language?.let { getExperimentState(it) } ?: FullLineExperiment.noExperiment

    fun getExperimentState(language: Language): FullLineExperiment =
      FullLineExperimentFetcher.instance?.getExperimentGroup(language) ?: FullLineExperiment.noExperiment

    fun listOfSubLanguages(
      language: Language,
    ): List<Pair<String, FullLineLanguageSupporter>> =
      FullLineLanguageSupporterEP.EP_NAME.extensionList
        .filter { it.parent == language.id }
        .mapNotNull { it.language?.to(it.instance) }

    // No-op supporter with empty formatters and supporters
    val DUMB: BaseFullLineLanguageSupporter = object : BaseFullLineLanguageSupporter() {
      override val langState: LangState = LangState()
      // Every TextFormatter passed in maps to CodeFormatter.EMPTY, whatever its type.
      override val formatterFactory: (TextFormatter) -> CodeFormatter = { CodeFormatter.EMPTY }
      // Kept out of the settings list, and no model refresh is requested on startup.
      override val showInSettings: Boolean = false
      override val shouldRefreshModelOnStartup: Boolean = false

      override val multilineSupporter: MLCompletionMultilineSupporter = MLCompletionMultilineSupporter.EMPTY
      override val stringLiteralSupporter: MLCompletionStringLiteralSupporter = MLCompletionStringLiteralSupporter.EMPTY
    }
  }
}
