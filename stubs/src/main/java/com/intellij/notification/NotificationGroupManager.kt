// Stand-in for the host platform's notification groups, by id.
package com.intellij.notification

import java.util.concurrent.ConcurrentHashMap

class NotificationGroupManager {
  private val groups = ConcurrentHashMap<String, NotificationGroup>()

  /**
   * Any id gets a group here, even one no plugin descriptor registers.
   */
  fun getNotificationGroup(groupId: String): NotificationGroup = groups.computeIfAbsent(groupId) { NotificationGroup(it) }

  companion object {
    private val instance = NotificationGroupManager()

    @JvmStatic
    fun getInstance(): NotificationGroupManager = instance
  }
}
