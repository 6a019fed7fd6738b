// Stand-in for the AI gateway client's entry to the language models, by API version.
package ai.grazie.api.gateway.client

class LLMAPI {
  fun v7(): LLMv7API = LLMv7API()
}
