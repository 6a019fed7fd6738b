// Stand-in for the JavaScript plugin's module-reference helpers: the implicit extensions and the resolve of module names to files.
package com.intellij.lang.ecmascript6.resolve

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

object JSFileReferencesUtil {
  /** The file [moduleName] names relative to [file]'s folder, with or without a JavaScript extension. */
  @JvmStatic
  fun resolveModuleReference(file: PsiFile?, moduleName: String): Collection<PsiElement> {
    val dir = file?.virtualFile?.parent ?: return emptyList()
    if (!moduleName.startsWith(".")) return emptyList()
    val target = listOf("", ".js", ".ts", ".jsx", ".tsx").firstNotNullOfOrNull { dir.findFileByRelativePath(moduleName + it)?.takeIf { f -> !f.isDirectory } }
      ?: return emptyList()
    return listOfNotNull(PsiManager.getInstance(file.project).findFile(target))
  }

  /** The first of [extensions] that ends [name]; null if none does. */
  @JvmStatic
  fun findExtension(name: String, extensions: Array<String>): String? = extensions.firstOrNull { name.endsWith(it) }

  @JvmStatic
  fun getFileNameWithoutExtension(name: String, extensions: Collection<String>): String =
    extensions.sortedByDescending { it.length }.firstOrNull { name.endsWith(it) }?.let { name.removeSuffix(it) } ?: name

  /** The shortest path of [file] below one of [contexts], '/'-separated; null if it is below none. */
  @JvmStatic
  fun getShortestPathInContexts(file: VirtualFile, contexts: Collection<VirtualFile>, withDot: Boolean): String? =
    contexts.mapNotNull { VfsUtilCore.getRelativePath(file, it) }.minByOrNull { it.length }?.let { if (withDot) "./$it" else it }

  /** Whether a module name is a path from the importing file ("./a", "../b"). */
  @JvmStatic
  fun isRelative(name: String): Boolean = name == "." || name == ".." || name.startsWith("./") || name.startsWith("../")

  /** The extensions a module name may leave out ("./a" names a.ts or a.js). */
  @JvmField val IMPLICIT_EXTENSIONS = arrayOf(".ts", ".tsx", ".d.ts", ".js", ".jsx", ".mjs", ".cjs")
}
