// Stand-in for the AI gateway client's chat: the messages sent to a chat model, each with its role.
package ai.grazie.model.llm.chat.v5

data class LLMChat(val messages: List<Message>) {
  enum class Role { SYSTEM, USER, ASSISTANT }

  data class Message(val role: Role, val text: String)

  companion object
}
