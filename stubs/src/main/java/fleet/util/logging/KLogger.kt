// Stand-in for the kernel's logger, over java.util.logging.
package fleet.util.logging

import java.util.logging.Level
import java.util.logging.Logger

class KLogger(name: String) {
  private val logger = Logger.getLogger(name)
  val isTraceEnabled: Boolean get() = logger.isLoggable(Level.FINEST)
  val isWarnEnabled: Boolean get() = logger.isLoggable(Level.WARNING)
  fun trace(message: String) = logger.finest(message)
  fun warn(error: Throwable, message: String) = logger.log(Level.WARNING, message, error)
}
