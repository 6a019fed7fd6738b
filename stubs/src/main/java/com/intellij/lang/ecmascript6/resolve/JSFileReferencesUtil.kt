// Stand-in for the JavaScript plugin's module-reference helpers: the implicit extensions and the resolve of module names to files.
package com.intellij.lang.ecmascript6.resolve

import com.intellij.lang.typescript.modules.TypeScriptNodeSearchProcessor
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

object JSFileReferencesUtil {
  /** The file [moduleName] names relative to [file]'s folder, with or without a JavaScript extension; a package's name
   *  (`preact/jsx-runtime`) is looked for in the node_modules folders up from there, a package folder by its entry file, typings first. */
  @JvmStatic
  fun resolveModuleReference(file: PsiFile?, moduleName: String): Collection<PsiElement> {
    val dir = file?.virtualFile?.parent ?: return emptyList()
    val target = if (moduleName.startsWith(".")) moduleFile(dir, moduleName, listOf("", ".js", ".ts", ".jsx", ".tsx"))
                 else generateSequence(dir) { it.parent }.mapNotNull { it.findChild("node_modules") }.firstNotNullOfOrNull { modules ->
                   modules.findFileByRelativePath(moduleName)?.takeIf { it.isDirectory }?.let { TypeScriptNodeSearchProcessor(arrayOf(".d.ts", ".ts", ".js")).findEntryFile(it) }
                     ?: moduleFile(modules, moduleName, listOf(".d.ts", ".ts", ".js"))
                 }
    return listOfNotNull(target?.let { PsiManager.getInstance(file.project).findFile(it) })
  }

  /** The file at [path] below [dir] with the first of [suffixes] that names one. */
  private fun moduleFile(dir: VirtualFile, path: String, suffixes: List<String>): VirtualFile? =
    suffixes.firstNotNullOfOrNull { dir.findFileByRelativePath(path + it)?.takeIf { f -> !f.isDirectory } }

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
