/*
 * Shows the following-related notices of a session through the common notification helper, with
 * each text filled in with user names.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel

object UserNotifications {
  /** [user] asks to be followed: at once when forced, else a notification whose action follows. */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, follow: () -> Unit) {
    // A forced request skips the notification entirely; otherwise nothing is followed until the
    // notification's action runs.
    if (force) follow()
    else CommonNotifications.show(project, CommonNotifications.DisplayId.FOLLOW_REQUEST,
                                  CodeWithMeCommonBundle.message("notification.follow.request", user.name), follow)
  }

  /**
   * Only informs; unlike the follow request, it carries no action.
   */
  fun showFollowingRetargetNotification(project: Project, fromUser: RdUserModel, toUser: RdUserModel) =
    CommonNotifications.show(project, CommonNotifications.DisplayId.FOLLOWING_RETARGET,
                             CodeWithMeCommonBundle.message("notification.following.retarget", fromUser.name, toUser.name))
}
