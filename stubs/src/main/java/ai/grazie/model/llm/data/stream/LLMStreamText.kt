// Stand-in for the AI gateway client's piece of streamed answer text.
package ai.grazie.model.llm.data.stream

open class LLMStreamText(override val content: String) : LLMStreamData {
  override fun toString(): String = content
}
