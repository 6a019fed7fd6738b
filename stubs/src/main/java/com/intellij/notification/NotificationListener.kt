// Stand-in for the host platform's listener of the links of a notification.
package com.intellij.notification

import javax.swing.event.HyperlinkEvent

fun interface NotificationListener {
  fun hyperlinkUpdate(notification: Notification, event: HyperlinkEvent)

  /** Hears only the links clicked. */
  abstract class Adapter : NotificationListener {
    override fun hyperlinkUpdate(notification: Notification, event: HyperlinkEvent) {
      if (event.eventType == HyperlinkEvent.EventType.ACTIVATED) hyperlinkActivated(notification, event)
    }

    protected abstract fun hyperlinkActivated(notification: Notification, e: HyperlinkEvent)
  }
}
