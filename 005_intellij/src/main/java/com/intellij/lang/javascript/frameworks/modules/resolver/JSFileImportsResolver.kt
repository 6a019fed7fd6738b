package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor

/** Resolves the module names of imports to files. */
interface JSFileImportsResolver {
  /** The file [moduleName] names from [containingFile]; null where it names none. */
  fun resolveFileModule(moduleName: String, containingFile: VirtualFile): VirtualFile?

  /** Hands [processor] each script file of [scope] the resolver can reach. */
  fun processAllFilesInScope(scope: GlobalSearchScope, processor: Processor<in VirtualFile>)
}
