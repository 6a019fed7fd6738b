// Stand-in for the collaboration relay API's answer: for each session asked about, whether it is active.
package com.jetbrains.codeWithMe.model

data class StatusQueryResult(val active: Map<String, Boolean> = emptyMap())
