// Stand-in for the host platform's early facts about the operating system, read from the JVM's properties.
package com.intellij.openapi.util

object SystemInfoRt {
  private val os = System.getProperty("os.name").lowercase()
  @JvmField val isWindows: Boolean = os.startsWith("windows")
  @JvmField val isUnix: Boolean = !isWindows
}
