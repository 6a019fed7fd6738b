// Stand-in for the collaboration relay API's question about the state of several sessions.
package com.jetbrains.codeWithMe.model

data class StatusQuery(val sessionIds: List<String> = emptyList())
