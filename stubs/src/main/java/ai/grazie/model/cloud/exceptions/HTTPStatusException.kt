// Stand-in for the AI gateway client's error of an HTTP status the gateway answered with.
package ai.grazie.model.cloud.exceptions

sealed class HTTPStatusException(val status: Int, message: String) : Exception(message) {
  class UnavailableForLegalReasons(message: String) : HTTPStatusException(451, message)
}
