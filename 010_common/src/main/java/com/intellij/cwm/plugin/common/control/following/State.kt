package com.intellij.cwm.plugin.common.control.following

/** What the following overlay shows: nothing, following or full sync (running or stopped), or being followed. */
enum class State { NONE, FOLLOWING, FULL_SYNC, FOLLOWED_BY, FOLLOWING_STOPPED, FULL_SYNC_STOPPED }
