// Stand-in for the host platform's action of a notification: performed with the notification it was chosen in.
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

abstract class NotificationAction(text: String) : AnAction(text) {
  constructor(text: java.util.function.Supplier<String>) : this(text.get())

  abstract fun actionPerformed(e: AnActionEvent, notification: Notification)

  /** Chosen from the balloon of the notification the event's data holds under "Notification". */
  override fun actionPerformed(e: AnActionEvent) = actionPerformed(e, e.dataContext.getData("Notification") as Notification)

  companion object {
    @JvmStatic
    fun create(text: String, action: (AnActionEvent, Notification) -> Unit): NotificationAction = object : NotificationAction(text) {
      override fun actionPerformed(e: AnActionEvent, notification: Notification) = action(e, notification)
    }
  }
}
