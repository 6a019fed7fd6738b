// Stand-in for the RPC framework's messages: a call request and its result, each with its metadata by key.
package fleet.rpc.core

import kotlinx.serialization.json.JsonElement

sealed class RpcMessage {
  data class CallRequest(val service: String, val method: String, val arguments: JsonElement, val meta: Map<String, JsonElement> = emptyMap()) : RpcMessage()

  data class CallResult(val result: JsonElement, val meta: Map<String, JsonElement> = emptyMap()) : RpcMessage()
}
