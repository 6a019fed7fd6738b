// Stand-in for the collaboration protocol model's notice that following moved from one user on to another.
package com.jetbrains.codeWithMe.model

data class RdUserFollowingRetarget(val fromUser: RdUserModel, val toUser: RdUserModel)
