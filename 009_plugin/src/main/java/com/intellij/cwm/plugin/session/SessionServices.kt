package com.intellij.cwm.plugin.session

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The project's shared session: its invite link while it runs, and whether its start has finished. */
@Service(Service.Level.PROJECT)
class SessionServices {
  /**
   * Volatile, so a link set on one thread is seen on others without locking.
   */
  @Volatile var inviteLink: String? = null
  @Volatile var isInitialized: Boolean = false
    /**
     * Only finishInitialization and reset change this flag.
     */
    private set

  fun finishInitialization() { isInitialized = true }

  fun reset() {
    inviteLink = null
    isInitialized = false
  }

  companion object {
    fun getInstance(project: Project): SessionServices = project.service()
  }
}
