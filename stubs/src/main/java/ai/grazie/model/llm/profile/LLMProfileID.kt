// Stand-in for the AI gateway client's model profile id: a model the gateway serves, by id.
package ai.grazie.model.llm.profile

data class LLMProfileID(val id: String)
