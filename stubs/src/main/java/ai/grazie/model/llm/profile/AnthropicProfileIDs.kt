// Stand-in for the AI gateway client's profile ids of one vendor's models.
package ai.grazie.model.llm.profile

object AnthropicProfileIDs {
  val claude_3_5_Haiku: LLMProfileID = LLMProfileID("anthropic-claude-3.5-haiku")
  val claude_3_5_Sonnet: LLMProfileID = LLMProfileID("anthropic-claude-3.5-sonnet")
}
