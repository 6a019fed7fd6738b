/*
 * Declares a lookup from a process id to its command line, executable and parent id.
 * getForCurrentOs picks the Linux, macOS or Windows implementation and throws
 * IllegalStateException on any other OS.
 */
package com.jetbrains.rdserver.portForwarding.utils

import com.intellij.openapi.util.SystemInfo
import java.nio.file.Path

internal interface ProcessInfoUtil {
  fun get(pid: Long): ProcessInfo

  class ProcessInfo(
    val pid: Long?,
    val commandLine: String?,
    val executable: Path?,
    val parentPid: Long?
  );

  companion object {
    fun getForCurrentOs(): ProcessInfoUtil =
      when {
        SystemInfo.isLinux -> LinuxProcessInfoUtil
        SystemInfo.isMac -> MacOSProcessInfoUtil
        SystemInfo.isWindows -> WindowsProcessInfoUtil
        else -> error(errorMessagePrefix + SystemInfo.OS_NAME)
      }

    private const val errorMessagePrefix = ""

    /**
     * All-null result, returned when a lookup fails.
     */
    val missingProcessInfo = ProcessInfo(pid = null, commandLine = null, executable = null, parentPid = null)
  }
}
