// Stand-in for the collaboration relay API's kind of connection a client came in on.
package com.jetbrains.codeWithMe.model

enum class ConnectionTransport { DIRECT, RELAY, P2P }
