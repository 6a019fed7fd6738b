// Stand-in for the host platform's group of notifications.
package com.intellij.notification

class NotificationGroup(val displayId: String) {
  fun createNotification(content: String, type: NotificationType): Notification = Notification(displayId, content, type)

  fun createNotification(title: String, content: String, type: NotificationType): Notification = Notification(displayId, title, content, type)
}
