// Stand-in for the AI gateway client's profile ids of one vendor's models.
package ai.grazie.model.llm.profile

object GoogleProfileIDs {
  object Chat {
    val geminiFlash1_5: LLMProfileID = LLMProfileID("google-chat-gemini-flash-1.5")
    val geminiFlash2_0: LLMProfileID = LLMProfileID("google-chat-gemini-flash-2.0")
  }
}
