// Stand-in for the host platform's semantic version: major.minor.patch.
package com.intellij.util.text

data class SemVer(val rawVersion: String, val major: Int, val minor: Int, val patch: Int) : Comparable<SemVer> {
  override fun compareTo(other: SemVer): Int = compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })

  fun isGreaterOrEqualThan(other: SemVer): Boolean = this >= other

  companion object {
    @JvmStatic
    fun parseFromText(text: String?): SemVer? {
      val match = Regex("(\\d+)\\.(\\d+)\\.(\\d+)").find(text ?: return null) ?: return null
      val (major, minor, patch) = match.destructured
      return SemVer(text, major.toInt(), minor.toInt(), patch.toInt())
    }
  }
}
