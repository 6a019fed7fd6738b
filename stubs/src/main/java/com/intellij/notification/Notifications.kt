// Stand-in for the host platform's notification bus.
package com.intellij.notification

interface Notifications {
  object Bus {
    @JvmStatic fun notify(notification: Notification) = notification.notify(null)
  }
}
