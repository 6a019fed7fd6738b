package com.intellij.lang.javascript.service

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import java.io.File

/** Hands each service a message log (under the IDE's log folder) and forgets it when the service goes. */
@Service
class MessageStreamLoggerService {
  private val loggers = mutableSetOf<MessageStreamLogger>()

  /**
   * One name maps to one file, so two connections under the same service name append to the same
   * log.
   */
  @Synchronized
  fun connect(serviceName: String): MessageStreamLogger =
    MessageStreamLogger(File(PathManager.getLogPath(), "$serviceName-messages.log").also { it.parentFile.mkdirs() }).also { loggers.add(it) }

  /**
   * Only forgets the logger; its file stays on disk.
   */
  @Synchronized
  fun disconnect(logger: MessageStreamLogger) {
    loggers.remove(logger)
  }
}
