package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor

/**
 * A relative module name is a file beside the importing one (as written, with one of the extensions, or the folder's
 * index file); the files it reaches are the script files under the context's folder, node_modules aside.
 */
class JSFileImportsResolverImpl(private val project: Project, private val context: JSImportResolveContext, private val extensions: Array<String>) :
  JSFileImportsResolver {

  override fun resolveFileModule(moduleName: String, containingFile: VirtualFile): VirtualFile? {
    // Only relative names resolve here; a package name such as `react` gives null.
    if (!moduleName.startsWith("./") && !moduleName.startsWith("../")) return null
    val directory = containingFile.parent ?: return null
    // Tried in this order, and the first existing file wins: `./a` with [.ts, .js] tries `./a`,
    // `./a.ts`, `./a.js`, `./a/index.ts`, `./a/index.js`. Folders are passed over.
    return (listOf(moduleName) + extensions.map { moduleName + it } + extensions.map { "$moduleName/index$it" })
      .firstNotNullOfOrNull { directory.findFileByRelativePath(it)?.takeIf { file -> !file.isDirectory } }
  }

  override fun processAllFilesInScope(scope: GlobalSearchScope, processor: Processor<in VirtualFile>) {
    fun walk(directory: VirtualFile): Boolean = directory.children.all { child ->
      when {
        // node_modules counts as done without being entered.
        child.isDirectory -> child.name == "node_modules" || walk(child)
        // A false from [processor] ends the whole walk.
        extensions.any { child.name.endsWith(it) } && scope.contains(child) -> processor.process(child)
        else -> true
      }
    }
    walk(context.getRootDirectory())
  }

  companion object {
    @JvmField val SCRIPT_EXTENSIONS = arrayOf(".ts", ".tsx", ".d.ts", ".js", ".jsx", ".mjs", ".cjs")
  }
}
