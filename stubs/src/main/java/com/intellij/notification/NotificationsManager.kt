// Stand-in for the host platform's notifications manager: the notifications shown and not expired, by type.
package com.intellij.notification

import com.intellij.openapi.project.Project

class NotificationsManager private constructor() {
  @Suppress("UNCHECKED_CAST")
  fun <T : Notification> getNotificationsOfType(type: Class<T>, project: Project?): Array<T> =
    Notification.shown.filter { type.isInstance(it) && !it.isExpired }.toTypedArray<Any>().let {
      java.util.Arrays.copyOf(it, it.size, java.lang.reflect.Array.newInstance(type, 0).javaClass as Class<out Array<T>>)
    }

  companion object {
    private val instance = NotificationsManager()

    @JvmStatic fun getNotificationsManager(): NotificationsManager = instance
  }
}
