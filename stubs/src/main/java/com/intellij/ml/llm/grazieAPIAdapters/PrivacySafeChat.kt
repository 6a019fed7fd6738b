// Stand-in for the AI plugin's chat built from privacy-checked strings, unwrapped to be sent.
package com.intellij.ml.llm.grazieAPIAdapters

import ai.grazie.model.llm.chat.v5.LLMChat

class PrivacySafeChat(private val chat: LLMChat) {
  fun unwrap(): LLMChat = chat
}
