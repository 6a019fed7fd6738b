package com.intellij.ide.accessibility;

import com.intellij.ide.info.NotificationDescriptor;
import com.intellij.ide.info.NotificationGroupHolder;
import java.util.List;

/** A notification read from its XML: its group, action text, title, group id and links. */
class NotificationData extends NotificationDescriptor {
  final NotificationGroupHolder group;
  final String actionText;
  final String title;
  final String groupId;
  /**
   * This is a raw List, so its element type is not checked. All fields are stored as given, with
   * no copy and no null check.
   */
  final List actions;

  NotificationData(NotificationGroupHolder group, String actionText, String title, String groupId, List actions) {
    this.group = group;
    this.actionText = actionText;
    this.title = title;
    this.groupId = groupId;
    this.actions = actions;
  }
}
