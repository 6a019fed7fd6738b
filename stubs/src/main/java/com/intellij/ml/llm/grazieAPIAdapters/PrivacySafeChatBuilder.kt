// Stand-in for the AI plugin's builder of a chat from privacy-checked strings.
package com.intellij.ml.llm.grazieAPIAdapters

import ai.grazie.model.llm.chat.v5.LLMChat
import com.intellij.ml.llm.privacy.PSString

class PrivacySafeChatBuilder {
  private val messages = ArrayList<LLMChat.Message>()

  fun system(text: PSString) { messages.add(LLMChat.Message(LLMChat.Role.SYSTEM, text.unwrap())) }
  fun user(text: PSString) { messages.add(LLMChat.Message(LLMChat.Role.USER, text.unwrap())) }

  internal fun build(): LLMChat = LLMChat(messages.toList())
}
