/*
 * Shows a guest that following has stopped through CommonNotifications, which logs the text and
 * keeps it per project until taken.
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.openapi.project.Project

/** The notifications a guest of a shared session gets. */
object GuestNotifications {
  fun showFollowingStoppedNotification(project: Project) =
    CommonNotifications.show(project, CommonNotifications.DisplayId.FOLLOWING_STOPPED, CodeWithMeCommonBundle.message("notification.following.stopped"))
}
