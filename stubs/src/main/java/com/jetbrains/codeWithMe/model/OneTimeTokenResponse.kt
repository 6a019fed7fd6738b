// Stand-in for the collaboration relay API's answer to a one-time token: the session it opens and its token.
package com.jetbrains.codeWithMe.model

data class OneTimeTokenResponse(val sessionId: String = "", val token: String = "")
