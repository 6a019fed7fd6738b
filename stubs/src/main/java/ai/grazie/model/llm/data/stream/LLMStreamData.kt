// Stand-in for the AI gateway client's piece of a streamed model answer.
package ai.grazie.model.llm.data.stream

interface LLMStreamData {
  val content: String
}
