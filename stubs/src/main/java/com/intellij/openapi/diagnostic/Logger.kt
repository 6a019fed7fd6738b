// Stand-in for the host platform's logger, writing through java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(name: String) {
  private val log = java.util.logging.Logger.getLogger(name)

  val isTraceEnabled: Boolean get() = log.isLoggable(Level.FINER)

  fun trace(message: String) = log.log(Level.FINER, message)
  fun warn(message: String) = log.log(Level.WARNING, message)
  fun error(message: String) = log.log(Level.SEVERE, message)

  companion object {
    @JvmStatic fun getInstance(cl: Class<*>): Logger = Logger("#" + cl.name)
  }
}
