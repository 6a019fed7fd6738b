// Stand-in for the AI gateway client's loader of data files by path.
package ai.grazie.utils.mpp

interface DataLoader {
  class Path(val segments: List<String>) {
    fun toAbsolutePath(): String = segments.joinToString("/", prefix = "/")
  }

  suspend fun bytes(path: Path): ByteArray
  suspend fun text(path: Path): String
}
