/*
 * Builds a process's info from the JDK's process handle: command line, executable path and parent
 * pid, each null where none is reported. A pid with no live process gets the shared missing info.
 */
package com.jetbrains.rdserver.portForwarding.utils

import java.nio.file.Path

/** Reads a process's command line, executable and parent through the JDK's process handles. */
internal open class ProcessHandleInfoUtil : ProcessInfoUtil {
  override fun get(pid: Long): ProcessInfoUtil.ProcessInfo {
    val handle = ProcessHandle.of(pid).orElse(null) ?: return ProcessInfoUtil.missingProcessInfo
    val info = handle.info()
    return ProcessInfoUtil.ProcessInfo(pid, info.commandLine().orElse(null), info.command().map(Path::of).orElse(null),
                                       handle.parent().map { it.pid() }.orElse(null))
  }
}

/**
 * Linux and macOS use this lookup unchanged.
 */
internal object LinuxProcessInfoUtil : ProcessHandleInfoUtil()

internal object MacOSProcessInfoUtil : ProcessHandleInfoUtil()
