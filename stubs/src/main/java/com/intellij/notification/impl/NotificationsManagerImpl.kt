// Stand-in for the host platform's notifications manager: the mark it puts on the content of a notification's balloon.
package com.intellij.notification.impl

class NotificationsManagerImpl {
  companion object {
    @JvmField val NOTIFICATION_BALLOON_FLAG: Any = "NotificationsManagerImpl.notificationBalloon"
  }
}
