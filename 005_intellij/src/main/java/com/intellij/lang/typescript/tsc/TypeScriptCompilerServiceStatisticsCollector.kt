package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger

/** Counts the compiler types converted to JS types, and those that had none (to the log). */
@Service(Service.Level.APP)
class TypeScriptCompilerServiceStatisticsCollector {
  /**
   * This only writes a debug line. A type that had no conversion shows as null.
   */
  fun typeConverted(flags: Long, newType: JSType?) {
    LOG.debug("type with flags $flags converted to ${newType?.getTypeText()}")
  }

  private companion object {
    val LOG = Logger.getInstance(TypeScriptCompilerServiceStatisticsCollector::class.java)
  }
}
