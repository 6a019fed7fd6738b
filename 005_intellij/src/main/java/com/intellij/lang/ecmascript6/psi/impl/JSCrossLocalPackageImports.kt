/*
 * Builds the set of local package roots that relative imports link to a given directory. An
 * instance serves as the JSFileImports source for JSImportGraph. getRootFiles supplies the
 * JavaScript-indexed project files under rootDirectory, and getOutFiles follows each file's
 * relative include paths through the shared resolver. detectRelatedRoots caches the result for
 * each directory, while calculateRelatedRoots walks the graph nodes and keeps the main module root
 * of each node not already under a collected root.
 */
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.config.JSFileImports
import com.intellij.lang.javascript.config.JSImportSimpleResolveContextImpl
import com.intellij.lang.javascript.config.graph.JSImportGraph
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileImportsResolverImpl
import com.intellij.lang.javascript.index.JavaScriptIndex
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.include.FileIncludeIndex
import com.intellij.psi.search.DelegatingGlobalSearchScope
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.CommonProcessors
import java.util.function.Consumer

internal class JSCrossLocalPackageImports(private val project: Project, internal val rootDirectory: VirtualFile) : JSFileImports {
  /**
   * Resolution is anchored at rootDirectory and tries the implicit extensions, so an import path
   * written without an extension can still match a file.
   */
  private val resolver = JSFileImportsResolverImpl(project, JSImportSimpleResolveContextImpl(rootDirectory), JSFileReferencesUtil.IMPLICIT_EXTENSIONS)

  override fun getRootFiles(): Set<VirtualFile> {
    val fileTypes = JavaScriptIndex.getFileTypesToIndexJS()
    val parentScope = GlobalSearchScope.getScopeRestrictedByFileTypes(GlobalSearchScope.projectScope(project),
                                                                      *fileTypes.toTypedArray())
    // Keeps only the files located under the root directory
    val scope = object : DelegatingGlobalSearchScope(parentScope) {
      override fun contains(file: VirtualFile): Boolean =
        super.contains(file) && VfsUtil.isAncestor(this@JSCrossLocalPackageImports.rootDirectory, file, false)
    }
    val processor = CommonProcessors.CollectProcessor<VirtualFile>()
    // Each indexed file type is queried separately into one shared collector, and the cancellation
    // check between types lets a long scan be stopped.
    fileTypes.forEach { fileType: FileType ->
      ProgressManager.checkCanceled()
      FileTypeIndex.processFiles(fileType, processor, scope)
    }
    return processor.results.toSet()
  }

  override fun getOutFiles(file: VirtualFile, consumer: Consumer<VirtualFile>) {
    // Only include paths starting with a dot, such as ./util or ../lib, are followed, so bare
    // package names are dropped, and paths that fail to resolve are skipped by mapNotNull.
    FileIncludeIndex
      .getIncludes(file, project).toList()
      .asSequence()
      .map { it.path }
      .filter { it.startsWith(".") }
      .mapNotNull { resolveFile(it, file) }
      .forEach { consumer.accept(it) }
  }

  override fun resolveFile(moduleName: String, containingFile: VirtualFile): VirtualFile? =
    resolver.resolveFileModule(moduleName, containingFile)

  companion object {
    fun detectRelatedRoots(project: Project, rootDirectory: VirtualFile): Set<VirtualFile> {
      val psi = PsiManager.getInstance(project).findDirectory(rootDirectory) ?: return emptySet()
      // The cached set is recomputed when the type invalidation dependency changes, and a
      // directory with no PSI returns an empty set without caching.
      return CachedValuesManager.getCachedValue(psi) {
        val rootVirtualFile = psi.virtualFile
        val res = calculateRelatedRoots(project, rootVirtualFile)
        CachedValueProvider.Result.create(res, JSTypeUtils.getTypeInvalidationDependency())
      }
    }

    private fun calculateRelatedRoots(project: Project, rootDirectory: VirtualFile): Set<VirtualFile> {
      val imports = JSCrossLocalPackageImports(project, rootDirectory)
      val relatedRoots = LinkedHashSet<VirtualFile>()
      for (file in JSImportGraph(imports).initialize().nodes) {
        ProgressManager.checkCanceled()
        // Files strictly inside an already found root are skipped, so each package is looked up
        // once, and LinkedHashSet keeps the graph's node order.
        if (relatedRoots.any { root -> VfsUtil.isAncestor(root, file, true) }) continue
        val root = NodeModuleUtil.findMainModuleRoot(project, file)
        root?.let { relatedRoots.add(it) }
      }
      return relatedRoots
    }
  }
}
