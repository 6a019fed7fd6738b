// Stand-in for the host platform's notification balloon: shown in the log of the application.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  fun notify(project: Project?) {
    Logger.getInstance(Notification::class.java).info("[$groupId] $type $title: $content")
  }
}
