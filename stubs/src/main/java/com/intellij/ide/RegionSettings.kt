// Stand-in for the host platform's region setting: the system property ide.region (a Region name), else not set.
package com.intellij.ide

object RegionSettings {
  @JvmStatic
  fun getRegion(): Region = System.getProperty("ide.region")?.let { name -> Region.entries.firstOrNull { it.name == name } } ?: Region.NOT_SET
}
