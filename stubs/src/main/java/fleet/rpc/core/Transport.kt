// Stand-in for the RPC framework's transport: the channel messages go out on and the one they come in on.
package fleet.rpc.core

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

data class Transport<T>(val outgoing: SendChannel<T>, val incoming: ReceiveChannel<T>)
