// Stand-in for the host platform's key of an inspection's highlighting, by the inspection's short name.
package com.intellij.codeInsight.daemon

data class HighlightDisplayKey(val shortName: String) {
  companion object {
    /**
     * Never null here, unlike the platform's find, which gives null for a short name no inspection
     * registered.
     */
    @JvmStatic fun find(shortName: String): HighlightDisplayKey = HighlightDisplayKey(shortName)
  }
}
