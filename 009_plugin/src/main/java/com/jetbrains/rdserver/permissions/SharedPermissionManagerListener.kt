package com.jetbrains.rdserver.permissions

/** Told when the permissions of a session's clients change. */
interface SharedPermissionManagerListener {
  /**
   * Carries no details. The listener must read the permissions it needs itself.
   */
  fun permissionsChanged()
}
