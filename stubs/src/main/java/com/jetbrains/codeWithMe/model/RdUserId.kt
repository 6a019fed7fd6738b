// Stand-in for the collaboration protocol model's user id: the client id of a participant.
package com.jetbrains.codeWithMe.model

data class RdUserId(val clientIdValue: String) {
  override fun toString(): String = clientIdValue
}
