// Stand-in for the host platform's logger, writing through java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

open class Logger(name: String) {
  private val log = java.util.logging.Logger.getLogger(name)

  val isDebugEnabled: Boolean get() = log.isLoggable(Level.FINE)
  val isTraceEnabled: Boolean get() = log.isLoggable(Level.FINER)

  /** The Java-style forms of the two checks above. */
  @JvmName("debugEnabled") fun isDebugEnabled(): Boolean = isDebugEnabled
  @JvmName("traceEnabled") fun isTraceEnabled(): Boolean = isTraceEnabled

  fun trace(message: String) = log.log(Level.FINER, message)
  fun trace(t: Throwable) = log.log(Level.FINER, t.message, t)
  @JvmOverloads fun debug(message: String?, t: Throwable? = null) = log.log(Level.FINE, message, t)
  fun debug(t: Throwable) = log.log(Level.FINE, t.message, t)
  @JvmOverloads fun info(message: String?, t: Throwable? = null) = log.log(Level.INFO, message, t)
  fun info(t: Throwable) = log.log(Level.INFO, t.message, t)
  @JvmOverloads fun warn(message: String?, t: Throwable? = null) = log.log(Level.WARNING, message, t)
  fun warn(t: Throwable) = log.log(Level.WARNING, t.message, t)
  /**
   * This only logs at SEVERE and never throws, unlike the platform's test logger, which fails the
   * running test on an error.
   */
  @JvmOverloads fun error(message: String?, t: Throwable? = null) = log.log(Level.SEVERE, message, t)
  fun error(t: Throwable) = log.log(Level.SEVERE, t.message, t)

  /** Logs [message] as an error unless [value] holds; gives [value]. */
  fun assertTrue(value: Boolean, message: Any?): Boolean = value.also { if (!it) error("Assertion failed: $message") }

  companion object {
    @JvmStatic fun getInstance(name: String): Logger = Logger(name)
    @JvmStatic fun getInstance(cl: Class<*>): Logger = Logger("#" + cl.name)
  }
}
