/*
 * Builds the per-user menu actions. Each one takes its label from a message key filled with the
 * user's name, and hands the click to a UserManager call.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.codeWithMe.model.RdUserModel

/**
 * The user's name is read once, when the action is made, so a later rename does not change the
 * label.
 */
private fun userAction(key: String, user: RdUserModel, perform: () -> Unit): AnAction =
  object : AnAction(CodeWithMeCommonBundle.message(key, user.name)) {
    override fun actionPerformed(e: AnActionEvent) = perform()
  }

fun createJumpToAction(userManager: UserManager, user: RdUserModel): AnAction = userAction("action.jump.to", user) { userManager.jumpTo(user) }

fun createFollowAction(userManager: UserManager, user: RdUserModel): AnAction = userAction("action.follow", user) { userManager.startFollowing(user) }

/**
 * The user only names the action; stopping ends whatever following or sync is running.
 */
fun createStopFollowingAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction("action.stop.following", user) { userManager.stopFollowingOrSync() }

fun createFullSyncAction(userManager: UserManager, user: RdUserModel): AnAction = userAction("action.full.sync", user) { userManager.startFullSync(user) }

/** Full sync: this participant follows [user], and asks [user] to follow back. */
fun UserManager.startFullSync(user: RdUserModel) {
  startFollowing(user)
  requestFollowing(user, true)
}

/** The actions on [user], as a group. */
fun createActionGroup(userManager: UserManager, user: RdUserModel): ActionGroup = RdUserActionGroup(user, userManager.createUserActions(user))
