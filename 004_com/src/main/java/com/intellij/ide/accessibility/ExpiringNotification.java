package com.intellij.ide.accessibility;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

/** A notification that a later one of the same type, title and content expires. */
class ExpiringNotification extends Notification {
  final long key;

  ExpiringNotification(String title, String content, NotificationType type, long key) {
    // The group id is empty. The key is kept apart from the base notification.
    super("", title, content, type);
    this.key = key;
  }
}
