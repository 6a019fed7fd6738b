package com.intellij.ml.inline.completion.impl

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/** Helpers for the balloons of ML completion. */
object MLCompletionNotifications {
  /** A link of a balloon named [text] that runs [action] with the balloon's notification. */
  fun action(text: String, action: (AnActionEvent, Notification) -> Unit): AnAction = NotificationAction.create(text, action)
}
