/*
 * Builds an action titled with the user's name; each time it is performed it fires the session's
 * kickUser signal with the user's id.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.thinclient.unattendedHost.UnattendedHostSessionModel

/** The action that removes [user] from [session]. */
fun createKickAction(session: UnattendedHostSessionModel, user: RdUserModel): AnAction =
  object : AnAction(CodeWithMeCommonBundle.message("action.kick", user.name)) {
    // Fires the id, not the user model.
    override fun actionPerformed(e: AnActionEvent) = session.kickUser.fire(user.userId)
  }
