// Stand-in for the collaboration relay API's question about one session.
package com.jetbrains.codeWithMe.model

data class SessionQuery(val sessionId: String = "")
