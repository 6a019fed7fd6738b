// Stand-in for the collaboration protocol model's request that a user follow the sender.
package com.jetbrains.codeWithMe.model

data class RdUserFollowingRequest(val userId: RdUserId, val force: Boolean)
