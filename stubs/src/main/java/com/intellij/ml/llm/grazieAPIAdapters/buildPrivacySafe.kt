// Stand-in for the AI plugin's builder of a chat from privacy-checked strings (see PrivacySafeChatBuilder).
package com.intellij.ml.llm.grazieAPIAdapters

import ai.grazie.model.llm.chat.v5.LLMChat

fun LLMChat.Companion.buildPrivacySafe(init: PrivacySafeChatBuilder.() -> Unit): PrivacySafeChat =
  PrivacySafeChat(PrivacySafeChatBuilder().apply(init).build())
