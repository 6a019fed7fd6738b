// Stand-in for the host platform's path manager: the IDE's config and system folders (settings idea.config.path,
// idea.system.path; else under the temp folder).
package com.intellij.openapi.application

import java.nio.file.Path

object PathManager {
  @JvmStatic
  fun getConfigDir(): Path = Path.of(System.getProperty("idea.config.path") ?: "${System.getProperty("java.io.tmpdir")}/idea/config")

  /** The IDE's log folder (setting idea.log.path; else under the system folder). */
  @JvmStatic
  fun getLogPath(): String = System.getProperty("idea.log.path") ?: getSystemDir().resolve("log").toString()

  @JvmStatic
  fun getSystemDir(): Path = Path.of(System.getProperty("idea.system.path") ?: "${System.getProperty("java.io.tmpdir")}/idea/system")
}
