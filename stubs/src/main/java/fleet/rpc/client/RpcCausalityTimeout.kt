// Stand-in for the RPC framework's error: a result's causality clock was not reached in time.
package fleet.rpc.client

class RpcCausalityTimeout(message: String, cause: Throwable?) : RuntimeException(message, cause)
