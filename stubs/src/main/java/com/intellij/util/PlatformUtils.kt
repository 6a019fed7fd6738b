// Stand-in for the host platform's product detection, by the `idea.platform.prefix` setting (the full IDE without it).
package com.intellij.util

object PlatformUtils {
  @JvmStatic fun getPlatformPrefix(): String = System.getProperty("idea.platform.prefix") ?: "idea"
  @JvmStatic fun isGateway(): Boolean = getPlatformPrefix() == "Gateway"
}
