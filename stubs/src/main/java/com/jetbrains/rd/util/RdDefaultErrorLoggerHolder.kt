// Stand-in for the reactive framework's default error logger.
package com.jetbrains.rd.util

import com.intellij.openapi.diagnostic.Logger

object RdDefaultErrorLoggerHolder {
  val defaultErrorLogger: Logger = Logger.getInstance("#com.jetbrains.rd.util.RdDefaultErrorLogger")
}
