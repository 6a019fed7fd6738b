// Stand-in for the JavaScript plugin's module-reference helpers: the implicit extensions and the resolve of module names to files.
package com.intellij.lang.ecmascript6.resolve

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

  /** The extensions a module name may leave out ("./a" names a.ts or a.js). */
  @JvmField val IMPLICIT_EXTENSIONS = arrayOf(".ts", ".tsx", ".d.ts", ".js", ".jsx", ".mjs", ".cjs")
}
