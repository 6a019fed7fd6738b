package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.jetbrains.codeWithMe.model.RdUserModel

/**
 * The client id comes from the user's id, so equal user ids mean the same client.
 */
fun RdUserModel.getClientId(): ClientId = ClientId(userId.clientIdValue)

/** Whether [user] is the participant this code runs for. */
fun isMe(user: RdUserModel): Boolean = user.getClientId() == ClientId.current

/** Whether this user is the host, who owns the shared project. */
fun RdUserModel.isHost(): Boolean = getClientId() == ClientId.localId

/**
 * The JvmName values keep these getters from clashing on the JVM with the functions isMe(user) and
 * isHost().
 */
val RdUserModel.isMe: Boolean @JvmName("isMeUser") get() = isMe(this)
val RdUserModel.isHost: Boolean @JvmName("isHostUser") get() = isHost()
/**
 * The owner is the host.
 */
val RdUserModel.isOwner: Boolean get() = isHost()

/** The host among the users of [userManager], if it is there. */
fun getHost(userManager: UserManager): RdUserModel? =
  (listOfNotNull(userManager.me.value) + userManager.users).firstOrNull { it.isHost() }
