/*
 * Answers process lookups on Windows by copying WinProcessInfo's fields into a ProcessInfo and
 * logging any failure as a warning.
 */
package com.jetbrains.rdserver.portForwarding.utils

import com.intellij.community.wintools.WinProcessInfo
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rdserver.portForwarding.utils.ProcessInfoUtil.ProcessInfo

internal object WindowsProcessInfoUtil : ProcessInfoUtil {

  override fun get(pid: Long): ProcessInfo {
    val processInfo = WinProcessInfo.get(pid).getOrElse { exception ->
      Logger.getInstance(WindowsProcessInfoUtil::class.java).warn(exception)
      // Non-local return out of get: a failed lookup yields the shared all-null record instead of
      // throwing.
      return ProcessInfoUtil.missingProcessInfo
    }
    return ProcessInfo(
      pid = processInfo.pid,
      commandLine = processInfo.commandLine,
      executable = processInfo.executable,
      parentPid = processInfo.parentId,
    )
  }
}
