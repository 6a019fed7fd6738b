// Stand-in for the collaboration protocol model's user: id, display name and colour bucket.
package com.jetbrains.codeWithMe.model

data class RdUserModel(val userId: RdUserId, val name: String, val colorBucket: Int)
