// Stand-in for the AI gateway client's natural-language completion: the options that finish the last word of a text
// (see GatewayModel.completeWord).
package ai.grazie.api.gateway.client

import ai.grazie.nlp.langs.Language

class NlcAPI {
  class Completion(val options: Array<String>)

  suspend fun complete(text: String, language: Language): Completion {
    GatewayModel.checkReachable()
    return Completion(listOfNotNull(GatewayModel.completeWord(text)).toTypedArray())
  }
}
