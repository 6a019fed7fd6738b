// Stand-in for the AI gateway client's text services.
package ai.grazie.api.gateway.client

class TrfAPI {
  fun nlc(): NlcAPI = NlcAPI()
}
