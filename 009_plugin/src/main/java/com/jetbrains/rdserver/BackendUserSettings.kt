package com.jetbrains.rdserver

/** The host's own user settings: the name the host is shown with (the system property user.name). */
object BackendUserSettings {
  /**
   * Read from the system property every time this value is got.
   */
  val hostUserName: String get() = System.getProperty("user.name")
}
