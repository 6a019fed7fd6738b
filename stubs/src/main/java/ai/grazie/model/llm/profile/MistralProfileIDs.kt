// Stand-in for the AI gateway client's profile ids of one vendor's models.
package ai.grazie.model.llm.profile

object MistralProfileIDs {
  object Completion {
    val codestral: LLMProfileID = LLMProfileID("mistral-codestral")
  }

  object Chat {
    val openMistral7B: LLMProfileID = LLMProfileID("mistral-open-7b")
  }
}
