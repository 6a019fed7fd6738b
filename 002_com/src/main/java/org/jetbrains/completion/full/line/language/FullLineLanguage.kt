package org.jetbrains.completion.full.line.language

import com.intellij.lang.Language
import com.intellij.psi.PsiFile
import org.jetbrains.completion.full.line.language.formatters.TextFormatter

/** Whether full-line completion is on for a language, as the user set it. */
class LangState(var enabled: Boolean = true)

/** How the local model of a language generates: beam search sizes and the patterns that end a suggestion. */
data class ModelSettings(
  val language: Language,
  val numIterations: Int = 10,
  val beamSize: Int = 6,
  val lenBase: Double = 2.0,
  val lenPow: Double = 0.7,
  val stashRegex: String = "\\W+",
  val singleLineTerminateRegex: String = "\\n",
  val multiLineTerminateRegex: String = "\\n\\n",
  val useDynamicIterations: Boolean = false,
)

/** Turns the text of a file into the text the model reads. */
fun interface CodeFormatter {
  /**
   * Returns the whole text the model reads for [file].
   */
  fun format(file: PsiFile): String

  companion object {
    /** Keeps the file's text as it is. */
    val EMPTY: CodeFormatter = CodeFormatter { it.text }

    /**
     * Only the file's text reaches [formatter]; its PSI structure plays no part.
     */
    fun of(formatter: TextFormatter): CodeFormatter = CodeFormatter { formatter.format(it.text) }
  }
}

/** Tells the dialect of a file (for example a template language inside another); null when it has none. */
fun interface DialectDetector {
  fun detect(file: PsiFile): String?
}

/** Rewrites a multi-line suggestion of the model before it is shown. */
fun interface MultilinePostProcessor {
  /**
   * Gets the suggestion's text. Returning it unchanged keeps the suggestion as the model gave it.
   */
  fun process(suggestion: String): String
}
