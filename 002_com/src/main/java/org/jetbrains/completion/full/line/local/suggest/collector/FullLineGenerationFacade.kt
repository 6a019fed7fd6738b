// Stand-in for the full-line core's local model (a device-like engine: download, native server): what the client
// reaches of it. Its tokens are the characters of the text, and its "model" continues the caret's line the way the same
// line start was continued before in the file, so each suggestion comes from the context it is sent.
package org.jetbrains.completion.full.line.local.suggest.collector

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import org.jetbrains.completion.full.line.GenerationProgress
import org.jetbrains.completion.full.line.LocalInferenceType
import org.jetbrains.completion.full.line.local.generation.generation.FullLineGenerationConfig
import org.jetbrains.completion.full.line.local.generation.generation.FullLineInputBuilderConfig
import org.jetbrains.completion.full.line.request.FullLineCompletionInput

class FullLineGenerationFacade<G>(val generator: G) {
  val tokenization: Tokenization = Tokenization(Tokenizer())

  @Deprecated("The input is built by the generator's own builder")
  val inputBuilder: InputBuilder = InputBuilder(tokenization.tokenizer)

  class Tokenization(val tokenizer: Tokenizer)

  /** One token a character. */
  class Tokenizer {
    // One token per UTF-16 code unit, so a surrogate pair takes two tokens. decode reverses
    // encode.
    fun encode(text: String): IntArray = text.map { it.code }.toIntArray()

    fun decode(tokens: IntArray): String = String(CharArray(tokens.size) { tokens[it].toChar() })
  }

  class InputBuilder(private val tokenizer: Tokenizer) {
    /** The file up to the caret (at most [maxContextSize] tokens, the nearest kept) and the file name as meta information. */
    fun build(editor: Editor, file: PsiFile, language: Language, offset: Int, config: FullLineInputBuilderConfig, maxContextSize: Int): FullLineCompletionInput =
      FullLineCompletionInput(tokenizer.encode(editor.document.text.substring(0, offset).takeLast(maxContextSize)),
                              tokenizer.encode("<filename>${config.filename}<language>${language.id}"))
  }
}

class FullLineLocalCompletionGenerator {
  /**
   * Counted in characters, as one token is one character.
   */
  fun getMaxContextSize(): Int = 4096

  /**
   * The continuations of the caret's line: wherever the file before it has a line that starts as the caret's line does
   * (from its last non-blank text), what followed there up to [FullLineGenerationConfig.terminateRegex]. Scored by how
   * often each came, the most frequent first.
   */
  fun getVariants(input: FullLineCompletionInput, config: FullLineGenerationConfig, progress: GenerationProgress, inferenceType: LocalInferenceType): List<RawMLCompletionProposal> {
    val text = String(CharArray(input.fileContext.size) { input.fileContext[it].toChar() })
    // Set before any early return, so progress reports the context even when no variants come.
    progress.contextInitialized = true
    // The caret's line without its indent: for "  val x = 1\n  val " it is "val ".
    val lineStart = text.substringAfterLast('\n').trimStart()
    if (lineStart.isEmpty()) return emptyList()
    // Of the caret's line, before keeps only the indent, so that line can never match itself.
    val before = text.substring(0, text.length - lineStart.length)
    val terminate = Regex(config.terminateRegex)
    // (?m) makes ^ match at every line start, [^\S\n]* allows any indent, and escape keeps
    // lineStart literal.
    val continuations = Regex("(?m)^[^\\S\\n]*" + Regex.escape(lineStart)).findAll(before).map { match ->
      val rest = before.substring(match.range.last + 1)
      // With no terminator match, the continuation runs to the end of before and may span lines.
      rest.substring(0, terminate.find(rest)?.range?.first ?: rest.length)
    }.filter { it.isNotBlank() }.toList()
    // The score is the share among kept continuations: "x = 1" twice and "y = 2" once give 2/3 and
    // 1/3. With no continuations there are no entries, so the division never runs on zero.
    return continuations.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.take(config.numVariants)
      .map { (suggestion, count) -> RawMLCompletionProposal(suggestion, count.toDouble() / continuations.size) }
  }
}
