// Stand-in for the protocol platform's focus tracker: which tool window this participant has active.
package com.jetbrains.rd.platform.codeWithMe.focus

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class UserFocusManager {
  @Volatile private var activeToolWindowId: String? = null

  fun getCurrentActiveToolWindowId(): String? = activeToolWindowId

  /** The host's part: a tool window got (or, with null, lost) the focus. */
  fun toolWindowActivated(id: String?) { activeToolWindowId = id }

  companion object {
    @JvmStatic fun getInstance(project: Project): UserFocusManager = project.getService(UserFocusManager::class.java)
  }
}
