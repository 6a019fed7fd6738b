// Stand-in for the remote agent's path: an absolute path on a target, by its parts.
package com.intellij.platform.eel.path

class EelPath private constructor(val os: OS, val parts: List<String>) {
  enum class OS { UNIX, WINDOWS }

  val fileName: String get() = parts.lastOrNull() ?: ""
  val parent: EelPath? get() = if (parts.isEmpty()) null else EelPath(os, parts.dropLast(1))

  fun resolve(other: String): EelPath = EelPath(os, parts + other.split('/').filter { it.isNotEmpty() })

  override fun toString(): String = "/" + parts.joinToString("/")
  override fun equals(other: Any?): Boolean = other is EelPath && other.os == os && other.parts == parts
  override fun hashCode(): Int = parts.hashCode()

  companion object {
    @JvmStatic
    fun parse(path: String, os: OS = OS.UNIX): EelPath {
      // A leading / is required even for WINDOWS, unlike the platform, which parses drive-letter
      // paths.
      require(path.startsWith("/")) { "Not an absolute path: $path" }
      return EelPath(os, path.split('/').filter { it.isNotEmpty() })
    }
  }
}
