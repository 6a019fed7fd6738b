// Stand-in for the host platform's edition checks: the edition is the prefix the system property idea.platform.prefix
// names (unset: the commercial general edition, "idea").
package com.intellij.util

object PlatformUtils {
  @JvmStatic fun getPlatformPrefix(): String = System.getProperty("idea.platform.prefix") ?: "idea"
  @JvmStatic fun isCommunityEdition(): Boolean = getPlatformPrefix().endsWith("CE") || getPlatformPrefix().endsWith("Core")
  @JvmStatic fun isPhpStorm(): Boolean = getPlatformPrefix() == "PhpStorm"
  @JvmStatic fun isPyCharmCommunity(): Boolean = getPlatformPrefix() == "PyCharmCore"
  @JvmStatic fun isPyCharmPro(): Boolean = getPlatformPrefix() == "Python"
  @JvmStatic fun isDataGrip(): Boolean = getPlatformPrefix() == "DataGrip"
}
