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

  /** Walks [root] and the files below it, depth first, while [processor] answers true; false if it stopped the walk. */
  @JvmStatic
  fun processFilesRecursively(root: VirtualFile, processor: (VirtualFile) -> Boolean): Boolean =
    processor(root) && root.children.orEmpty().all { processFilesRecursively(it, processor) }

  /** Whether any of [files] is no longer valid (deleted or its file system gone). */
  @JvmStatic
  fun hasInvalidFiles(files: Iterable<VirtualFile>): Boolean = files.any { !it.isValid }
}
