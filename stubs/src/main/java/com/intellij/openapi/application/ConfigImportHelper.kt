// Stand-in for the host platform's facts about the settings at start: a first run of the IDE (no config folder
// before this run) or settings imported from another installation (system property idea.config.imported).
package com.intellij.openapi.application

import java.nio.file.Files

object ConfigImportHelper {
  private val firstSession: Boolean = !Files.isDirectory(PathManager.getConfigDir())

  @JvmStatic
  fun isFirstSession(): Boolean = firstSession

  @JvmStatic
  fun isConfigImported(): Boolean = System.getProperty("idea.config.imported").toBoolean()
}
