// Stand-in for the host platform's notification: shown here as a log line and kept in the list of those shown.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

open class Notification(val groupId: String, val content: String, val type: NotificationType) {
  var title: String = ""
  /** The actions offered as links of the balloon. */
  val actions = CopyOnWriteArrayList<com.intellij.openapi.actionSystem.AnAction>()
  @Volatile var isExpired: Boolean = false
    private set

  constructor(groupId: String, title: String, content: String, type: NotificationType) : this(groupId, content, type) {
    this.title = title
  }

  /** Shown among the suggestions (rather than the plain messages) of the notification list. */
  var isSuggestionType: Boolean = false
  private var balloon: com.intellij.openapi.ui.popup.Balloon? = null

  /** The balloon of the notification, made when it is notified, closed when it expires. */
  fun getBalloon(): com.intellij.openapi.ui.popup.Balloon? = balloon

  /** Hears the clicks on the links of the content. */
  var hyperlinkListener: NotificationListener? = null

  fun setListener(listener: NotificationListener): Notification = apply { hyperlinkListener = listener }

  fun addAction(action: com.intellij.openapi.actionSystem.AnAction): Notification = apply { actions.add(action) }

  /** Closes the balloon; its actions can't be chosen any more. */
  fun expire() {
    isExpired = true
    balloon?.hide()
  }

  /**
   * The project is ignored in this stub, unlike the platform, which shows the balloon in that
   * project's frame.
   */
  fun notify(project: Project?) {
    balloon = com.intellij.ui.BalloonImpl(javax.swing.JLabel(content), false)
    shown.add(this)
    Logger.getInstance(Notification::class.java).info("[$groupId] $type: ${if (title.isEmpty()) "" else "$title: "}$content")
  }

  companion object {
    val shown = CopyOnWriteArrayList<Notification>()
  }
}
