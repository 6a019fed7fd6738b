// Stand-in for the host platform's virtual file helpers.
package com.intellij.openapi.vfs

object VfsUtilCore {
  /** The first [length] characters of [file]'s text. */
  @JvmStatic fun loadText(file: VirtualFile, length: Int): String = String(file.contentsToByteArray()).take(length)

  /** The path of [file] under [ancestor], '/'-separated; null when it isn't under it. */
  @JvmStatic
  fun getRelativePath(file: VirtualFile, ancestor: VirtualFile): String? =
    if (file.path.startsWith(ancestor.path + "/")) file.path.substring(ancestor.path.length + 1) else null

  /** Whether [file] is [ancestor] (unless [strict]) or lies under it. */
  @JvmStatic
  fun isAncestor(ancestor: VirtualFile, file: VirtualFile, strict: Boolean): Boolean =
    !strict && file.path == ancestor.path || file.path.startsWith(ancestor.path.trimEnd('/') + "/")

  /** The path from [src] (a file stands for its folder) to [dst], with ".." up to their common folder; null if they share none. */
  @JvmStatic
  fun findRelativePath(src: VirtualFile, dst: VirtualFile, separator: Char): String? {
    val from = (if (src.isDirectory) src else src.parent ?: return null).toNioPath()
    if (from.root != dst.toNioPath().root) return null
    return from.relativize(dst.toNioPath()).joinToString(separator.toString())
  }

  /** The nearest folder (or file) that is [a] or [b] or holds both; null if none does. */
  @JvmStatic
  fun getCommonAncestor(a: VirtualFile, b: VirtualFile): VirtualFile? =
    generateSequence(a) { it.parent }.firstOrNull { isAncestor(it, b, false) }

  /** Walks [root] and the files below it, depth first, while [processor] answers true; false if it stopped the walk. */
  @JvmStatic
  fun processFilesRecursively(root: VirtualFile, processor: (VirtualFile) -> Boolean): Boolean =
    processor(root) && root.children.orEmpty().all { processFilesRecursively(it, processor) }

  /** Whether any of [files] is no longer valid (deleted or its file system gone). */
  @JvmStatic
  fun hasInvalidFiles(files: Iterable<VirtualFile>): Boolean = files.any { !it.isValid }
}
