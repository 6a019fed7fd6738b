// Stand-in for the host platform's notification: shown here as a log line and kept in the list of those shown.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  constructor(groupId: String, content: String, type: NotificationType) : this(groupId, "", content, type)

  fun notify(project: Project?) {
    shown.add(this)
    Logger.getInstance(Notification::class.java).info("[$groupId] $type: ${if (title.isEmpty()) "" else "$title: "}$content")
  }

  companion object {
    val shown = CopyOnWriteArrayList<Notification>()
  }
}
