// Stand-in for the host platform's editor notifications (the panels above editors): it counts the updates asked for,
// as no editor shows panels here.
package com.intellij.ui

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicInteger

@Service(Service.Level.PROJECT)
class EditorNotifications {
  val updates: AtomicInteger = AtomicInteger()

  fun updateAllNotifications() {
    updates.incrementAndGet()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): EditorNotifications = project.service()
  }
}
