// Stand-in for the collaboration relay API's identifier of a client or user.
package com.jetbrains.codeWithMe.model

data class ClientIdentifier(val value: String = "")
