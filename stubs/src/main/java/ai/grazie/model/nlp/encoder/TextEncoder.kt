// Stand-in for the AI gateway client's text encoder: how many tokens a text is.
package ai.grazie.model.nlp.encoder

interface TextEncoder {
  fun count(text: String): Int
}
