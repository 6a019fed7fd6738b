// Stand-in for the AI gateway client's language-model calls: a chat answers with the model's completion of the last
// user message; a completion call with that of its prefix and suffix.
package ai.grazie.api.gateway.client

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class LLMv7API {
  class ChatRequest {
    var prompt: String = ""
    var profile: LLMProfileID? = null
    var messages: LLMChat = LLMChat(emptyList())
    var temperature: Double = 1.0
  }

  fun chat(init: ChatRequest.() -> Unit): Flow<LLMStreamData> {
    val request = ChatRequest().apply(init)
    val user = request.messages.messages.lastOrNull { it.role == LLMChat.Role.USER }?.text.orEmpty()
    return answer(GatewayModel.completeCode(user, ""))
  }

  fun complete(prompt: String, profile: LLMProfileID, prefix: String, suffix: String): Flow<LLMStreamData> =
    answer(GatewayModel.completeCode(prefix, suffix))

  private fun answer(text: String): Flow<LLMStreamData> = flow {
    GatewayModel.checkReachable()
    text.lineSequence().forEachIndexed { i, line -> emit(LLMStreamText(if (i == 0) line else "\n$line")) }
  }
}
