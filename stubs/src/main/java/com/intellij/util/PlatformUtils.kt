// Stand-in for the host platform's product checks, by the platform prefix the product starts with (the system
// property idea.platform.prefix; unset: the commercial general edition, "idea").
package com.intellij.util

object PlatformUtils {
  private val prefix: String get() = System.getProperty("idea.platform.prefix", "idea")

  @JvmStatic fun getPlatformPrefix(): String = prefix
  @JvmStatic fun isCLion(): Boolean = prefix == "CLion"
  @JvmStatic fun isAppCode(): Boolean = prefix == "AppCode"
  @JvmStatic fun isCommunityEdition(): Boolean = prefix.endsWith("CE") || prefix.endsWith("Core")
  @JvmStatic fun isPhpStorm(): Boolean = prefix == "PhpStorm"
  @JvmStatic fun isPyCharmCommunity(): Boolean = prefix == "PyCharmCore"
  @JvmStatic fun isPyCharmPro(): Boolean = prefix == "Python"
  @JvmStatic fun isDataGrip(): Boolean = prefix == "DataGrip"
  @JvmStatic fun isGateway(): Boolean = prefix == "Gateway"
}
