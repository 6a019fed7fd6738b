// Stand-in for the RPC framework's transport message: one serialized message as it travels.
package fleet.rpc.core

data class TransportMessage(val body: String)
