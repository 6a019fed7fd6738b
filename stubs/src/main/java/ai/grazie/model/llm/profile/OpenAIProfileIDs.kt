// Stand-in for the AI gateway client's profile ids of one vendor's models.
package ai.grazie.model.llm.profile

object OpenAIProfileIDs {
  object Chat {
    val GPT4oMini: LLMProfileID = LLMProfileID("openai-gpt-4o-mini")
    val GPT4o: LLMProfileID = LLMProfileID("openai-gpt-4o")
  }
}
