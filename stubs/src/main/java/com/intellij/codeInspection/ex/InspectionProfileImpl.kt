// Stand-in for the host platform's inspection profile: the inspections turned off in it, by short name (all others
// are on).
package com.intellij.codeInspection.ex

class InspectionProfileImpl {
  private val disabled = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

  fun setToolEnabled(shortName: String, enabled: Boolean) {
    if (enabled) disabled.remove(shortName) else disabled.add(shortName)
  }

  fun isToolEnabled(shortName: String): Boolean = shortName !in disabled
}
