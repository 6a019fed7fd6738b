// Stand-in for the host platform's facts about the operating system, read from the JVM's properties.
package com.intellij.openapi.util

object SystemInfo {
  @JvmField val OS_NAME: String = System.getProperty("os.name")
  private val os = OS_NAME.lowercase()
  @JvmField val isWindows: Boolean = os.startsWith("windows")
  @JvmField val isMac: Boolean = os.startsWith("mac")
  @JvmField val isLinux: Boolean = os.startsWith("linux")
}
