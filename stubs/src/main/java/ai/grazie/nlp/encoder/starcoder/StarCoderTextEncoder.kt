// Stand-in for the AI gateway client's encoder of a code model. Its vocabulary is not here, so tokens are counted
// plainly: each word, number or other symbol is one, a longer word one more for each further 4 letters.
package ai.grazie.nlp.encoder.starcoder

import ai.grazie.model.nlp.encoder.TextEncoder

class StarCoderTextEncoder : TextEncoder {
  override fun count(text: String): Int = TOKEN.findAll(text).sumOf { 1 + (it.value.length - 1) / 4 }

  /** The text's words, numbers, other symbols and runs of white space, in order. */
  fun tokens(text: String): List<String> = TOKEN.findAll(text).map { it.value }.toList()

  private companion object {
    val TOKEN = Regex("""\w+|[^\w\s]|\s+""")
  }
}
