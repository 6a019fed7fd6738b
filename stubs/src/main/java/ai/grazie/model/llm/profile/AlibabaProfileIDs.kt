// Stand-in for the AI gateway client's profile ids of one vendor's models.
package ai.grazie.model.llm.profile

object AlibabaProfileIDs {
  object Completion {
    val codeCompletion: LLMProfileID = LLMProfileID("alibaba-code-completion")
  }
}
