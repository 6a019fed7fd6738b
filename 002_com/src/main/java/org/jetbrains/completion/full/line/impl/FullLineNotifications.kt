package org.jetbrains.completion.full.line.impl

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project

/** The balloons of full-line completion. */
internal object FullLineNotifications {
  private const val GROUP_ID = "Full Line Code Completion"

  /** Shows a balloon with the whole of [content] and [actions] as its links. */
  fun showFullContentBalloon(project: Project?, title: String, content: String, type: NotificationType, actions: Array<AnAction>): Notification =
    Notification(GROUP_ID, title, content, type).apply { actions.forEach(::addAction) }.also { it.notify(project) }
}
