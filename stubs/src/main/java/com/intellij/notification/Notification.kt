// Stand-in for the host platform's notification: shown here as a log line and kept in the list of those shown, until
// it expires; its actions are kept with it.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  constructor(groupId: String, content: String, type: NotificationType) : this(groupId, "", content, type)

  val actions = CopyOnWriteArrayList<NotificationAction>()
  var isExpired = false
    private set

  fun addAction(action: NotificationAction): Notification = apply { actions += action }

  fun notify(project: Project?) {
    shown.add(this)
    Logger.getInstance(Notification::class.java).info("[$groupId] $type: $title $content")
  }

  fun expire() {
    isExpired = true
    shown.remove(this)
  }

  companion object {
    val shown = CopyOnWriteArrayList<Notification>()
  }
}
