// Stand-in for the host platform's version of up to three numbers.
package com.intellij.openapi.util

data class Version(val major: Int, val minor: Int, val bugfix: Int) : Comparable<Version> {
  override fun compareTo(other: Version): Int = compareValuesBy(this, other, { it.major }, { it.minor }, { it.bugfix })

  override fun toString(): String = "$major.$minor.$bugfix"

  companion object {
    /** The leading numbers of [version] ("5.7.3-beta" gives 5.7.3); null when it starts with none. */
    @JvmStatic
    fun parseVersion(version: String): Version? {
      val numbers = Regex("^(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?").find(version.trim())?.groupValues ?: return null
      return Version(numbers[1].toInt(), numbers[2].toIntOrNull() ?: 0, numbers[3].toIntOrNull() ?: 0)
    }
  }
}
