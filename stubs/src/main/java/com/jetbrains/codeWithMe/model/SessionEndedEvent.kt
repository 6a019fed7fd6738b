// Stand-in for the collaboration relay API's event: the host ended a session.
package com.jetbrains.codeWithMe.model

data class SessionEndedEvent(val sessionId: String = "", val token: String = "")
